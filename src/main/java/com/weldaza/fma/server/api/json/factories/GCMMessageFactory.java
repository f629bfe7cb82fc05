/*
 * Builds a GCMMessage from one message JSON object, reading id as an int, read as a boolean, text
 * as a string, the location name from a nested object, and date_created as a Date. createList
 * hands a raw JSON value together with this factory to JsonUtil.optModelObjectList when many
 * messages are needed.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.GCMMessage;
import com.weldaza.fma.util.JsonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

public class GCMMessageFactory implements ModelFactory<GCMMessage> {

    private static GCMMessageFactory factory = new GCMMessageFactory();

    private static final String DATE_CREATED_JSON_FIELD = "date_created";
    private static final String ID_JSON_FIELD = "id";
    private static final String LOCATION_JSON_FIELD = "location";
    /**
     * Same key as LOCATION_JSON_FIELD: the name is read from a "location" key inside the
     * "location" object, as in {"location":{"location":"Studio A"}}.
     */
    private static final String LOCATION_NAME_JSON_FIELD = "location";
    private static final String READ_JSON_FIELD = "read";
    private static final String TEXT_JSON_FIELD = "text";

    public static GCMMessageFactory getFactory() {
        return factory;
    }

    @Override
    public GCMMessage create(JSONObject jsonObject) {
        GCMMessage message = null;
        if (jsonObject != null) {
            message = new GCMMessage();
            if (!jsonObject.isNull(ID_JSON_FIELD)) {
                message.setId(jsonObject.optInt(ID_JSON_FIELD));
            }
            if (!jsonObject.isNull(READ_JSON_FIELD)) {
                message.setRead(jsonObject.optBoolean(READ_JSON_FIELD));
            }
            if (!jsonObject.isNull(TEXT_JSON_FIELD)) {
                message.setText(jsonObject.optString(TEXT_JSON_FIELD));
            }
            if (!jsonObject.isNull(LOCATION_JSON_FIELD)) {
                JSONObject locationJSONObj = jsonObject.optJSONObject(LOCATION_JSON_FIELD);
                if (!locationJSONObj.isNull(LOCATION_NAME_JSON_FIELD)) {
                    message.setLocation(locationJSONObj.optString(LOCATION_NAME_JSON_FIELD));
                }

            }
            if (!jsonObject.isNull(DATE_CREATED_JSON_FIELD)) {
                String dateString = jsonObject.optString(DATE_CREATED_JSON_FIELD);
                // A new formatter on each call means no SimpleDateFormat, which is not
                // thread-safe, is shared between callers.
                SimpleDateFormat dateFormatter =
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

                Date dateCreated = null;
                // On a ParseException the error is logged and the date is set to null, so a
                // malformed date clears the field instead of failing the whole message.
                try {
                    dateCreated = dateFormatter.parse(dateString);
                } catch (ParseException e) {
                    Timber.e(e, "Parser Error");
                }

                message.setDateCreated(dateCreated);
            }

        }
        return message;
    }

    public List<GCMMessage> createList(Object jsonObjectOrArray) {
        return JsonUtil.optModelObjectList(jsonObjectOrArray, factory);
    }
}
