/*
 * Assembles a GymInfo from one gym-info response by handing each section to its own factory: the
 * contact under contacts.contact to ContactFactory, settings to GymSettingsFactory, promos_groups
 * to PromosGroupsFactory and live_edit to GymLiveEditFactory. Each section is built only when its
 * key is present and not JSON null, and null input returns null.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymLiveEdit;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PromosGroup;

import java.util.List;

import org.json.JSONObject;

public class GymInfoFactory implements ModelFactory<GymInfo> {

    private static final String CONTACTS_JSON_FIELD = "contacts";
    private static final String CONTACT_JSON_FIELD = "contact";
    private static final String SETTINGS_JSON_FIELD = "settings";
    private static final String PROMO_GROUPS_JSON_FIELD = "promos_groups";
    private static final String LIVE_EDIT_JSON_FIELD = "live_edit";

    private static GymInfoFactory factory = new GymInfoFactory();

    public static GymInfoFactory getFactory() {
        return factory;
    }

    @Override
    public GymInfo create(JSONObject jsonObject) {
        GymInfo gymInfo = null;
        if (jsonObject != null) {
            gymInfo = new GymInfo();
            if (!jsonObject.isNull(CONTACTS_JSON_FIELD)) {
                JSONObject contactsJSONObject = jsonObject.optJSONObject(CONTACTS_JSON_FIELD);
                // The contact sits two levels deep; if contacts is not an object the contact is
                // skipped, and a non-object under contact reaches ContactFactory as null, which
                // makes it return null.
                if (contactsJSONObject != null && !contactsJSONObject.isNull(CONTACT_JSON_FIELD)) {
                    JSONObject contactJSONObject = contactsJSONObject.optJSONObject(CONTACT_JSON_FIELD);
                    Contact contact = ContactFactory.getFactory().create(contactJSONObject);
                    gymInfo.setContact(contact);
                }
            }
            if (!jsonObject.isNull(SETTINGS_JSON_FIELD)) {
                JSONObject settingsJSONObject = jsonObject.optJSONObject(SETTINGS_JSON_FIELD);
                GymSettings settings = GymSettingsFactory.getFactory().create(settingsJSONObject);
                gymInfo.setSettings(settings);
            }
            if (!jsonObject.isNull(PROMO_GROUPS_JSON_FIELD)) {
                // PromosGroupsFactory gets the whole response object, not the promos_groups value;
                // the key here only serves as a presence check.
                List<PromosGroup> promosGroups = PromosGroupsFactory.getFactory().createList(jsonObject);
                gymInfo.setPromosGroups(promosGroups);
            }
            if (!jsonObject.isNull(LIVE_EDIT_JSON_FIELD)) {
                // A non-object live_edit, such as a string, becomes null here, and
                // GymLiveEditFactory answers null with an empty GymLiveEdit.
                JSONObject liveEditJSONObject = jsonObject.optJSONObject(LIVE_EDIT_JSON_FIELD);
                GymLiveEdit liveEdit = GymLiveEditFactory.getFactory().create(liveEditJSONObject);
                gymInfo.setLiveEdit(liveEdit);
            }
        }
        return gymInfo;
    }
}
