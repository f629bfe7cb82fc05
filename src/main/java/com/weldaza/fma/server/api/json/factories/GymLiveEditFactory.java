/*
 * Reads schedule_url, button_name and schedule_direct_url from a live-edit JSON object into a
 * GymLiveEdit as strings, skipping absent or null keys.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.GymLiveEdit;

import org.json.JSONObject;

public class GymLiveEditFactory implements ModelFactory<GymLiveEdit> {

    private static final String SCHEDULE_URL_JSON_FIELD = "schedule_url";
    private static final String BUTTON_NAME_JSON_FIELD = "button_name";
    private static final String SCHEDULE_DIRECT_URL_JSON_FIELD = "schedule_direct_url";

    private static GymLiveEditFactory factory = new GymLiveEditFactory();

    public static GymLiveEditFactory getFactory() {
        return factory;
    }

    @Override
    public GymLiveEdit create(JSONObject jsonObject) {
        // Created before the null check, so unlike the other factories this one never returns
        // null: null input gives a GymLiveEdit with no fields set.
        GymLiveEdit liveEdit = new GymLiveEdit();

        if (jsonObject != null) {
            if (!jsonObject.isNull(SCHEDULE_URL_JSON_FIELD)) {
                liveEdit.setScheduleURL(jsonObject.optString(SCHEDULE_URL_JSON_FIELD));
            }
            if (!jsonObject.isNull(BUTTON_NAME_JSON_FIELD)) {
                liveEdit.setButtonName(jsonObject.optString(BUTTON_NAME_JSON_FIELD));
            }
            if (!jsonObject.isNull(SCHEDULE_DIRECT_URL_JSON_FIELD)) {
                liveEdit.setScheduleDirectURL(jsonObject.optString(SCHEDULE_DIRECT_URL_JSON_FIELD));
            }
        }

        return liveEdit;
    }
}
