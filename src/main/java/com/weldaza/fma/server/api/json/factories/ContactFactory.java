/*
 * Turns one contact JSON object into a Contact model, copying each non-null key through a setter:
 * the address, comment, email, phone, title, website, social and per-weekday fields as strings,
 * latitude and longitude as doubles, and extra_links as a list of ExtraLink. Keys that are absent
 * or JSON null are skipped, so the matching Contact fields keep whatever the Contact constructor
 * gives them. GymInfoFactory reaches this class through getFactory() and passes it the object
 * found under contacts.contact.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.ExtraLink;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-call state, so the one shared instance returned by getFactory() can serve every
 * caller.
 */
public class ContactFactory implements ModelFactory<Contact> {

    private static ContactFactory factory = new ContactFactory();

    private static final String ADDRESS_JSON_FIELD = "address";
    private static final String ADDRESS2_JSON_FIELD = "address2";
    private static final String COMMENTS_JSON_FIELD = "comments";
    private static final String EMAIL_JSON_FIELD = "email";
    private static final String FACEBOOK_JSON_FIELD = "facebook";
    private static final String FRIDAY_JSON_FIELD = "friday";
    private static final String LOCATIONID_JSON_FIELD = "locationid";
    private static final String MONDAY_JSON_FIELD = "monday";
    private static final String PHONE_JSON_FIELD = "phone";
    private static final String SATURDAY_JSON_FIELD = "saturday";
    private static final String SITEID_JSON_FIELD = "siteid";
    private static final String SUNDAY_JSON_FIELD = "sunday";
    private static final String THURSDAY_JSON_FIELD = "thursday";
    private static final String TITLE_JSON_FIELD = "title";
    private static final String TUESDAY_JSON_FIELD = "tuesday";
    private static final String TWITTER_JSON_FIELD = "twitter";
    private static final String WEDNESDAY_JSON_FIELD = "wednesday";
    private static final String WEBSITE_JSON_FIELD = "website";
    private static final String EXTRA_LINKS_JSON_FIELD = "extra_links";
    /**
     * Unlike the other contact keys, these two are read as numbers, not strings.
     */
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    /**
     * Keys read from each element of the extra_links array, not from the contact object itself.
     */
    private static final String EXTRA_LINKS_URL_JSON_FIELD = "url";
    private static final String EXTRA_LINKS_LABEL_JSON_FIELD = "label";

    public static ContactFactory getFactory() {
        return factory;
    }

    @Override
    public Contact create(JSONObject contactJSONObject) {
        // Stays null for null input, so callers get null rather than an empty Contact when there
        // was no contact object.
        Contact contact = null;
        if (contactJSONObject != null) {
            contact = new Contact();
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // skips the setter; optString then returns the value as text, so a numeric value such
            // as 12 is stored as "12".
            if (!contactJSONObject.isNull(ADDRESS_JSON_FIELD)) {
                contact.setAddress(contactJSONObject.optString(ADDRESS_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(ADDRESS2_JSON_FIELD)) {
                contact.setAddress2(contactJSONObject.optString(ADDRESS2_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(COMMENTS_JSON_FIELD)) {
                contact.setComments(contactJSONObject.optString(COMMENTS_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(EMAIL_JSON_FIELD)) {
                contact.setEmail(contactJSONObject.optString(EMAIL_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(FACEBOOK_JSON_FIELD)) {
                contact.setFacebook(contactJSONObject.optString(FACEBOOK_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(FRIDAY_JSON_FIELD)) {
                contact.setFriday(contactJSONObject.optString(FRIDAY_JSON_FIELD));
            }
            // locationid and siteid are kept as strings here, whatever JSON type the server sends
            // for them.
            if (!contactJSONObject.isNull(LOCATIONID_JSON_FIELD)) {
                contact.setLocationid(contactJSONObject.optString(LOCATIONID_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(MONDAY_JSON_FIELD)) {
                contact.setMonday(contactJSONObject.optString(MONDAY_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(PHONE_JSON_FIELD)) {
                contact.setPhone(contactJSONObject.optString(PHONE_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(SATURDAY_JSON_FIELD)) {
                contact.setSaturday(contactJSONObject.optString(SATURDAY_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(SITEID_JSON_FIELD)) {
                contact.setSiteid(contactJSONObject.optString(SITEID_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(SUNDAY_JSON_FIELD)) {
                contact.setSunday(contactJSONObject.optString(SUNDAY_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(THURSDAY_JSON_FIELD)) {
                contact.setThursday(contactJSONObject.optString(THURSDAY_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(TITLE_JSON_FIELD)) {
                contact.setTitle(contactJSONObject.optString(TITLE_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(TUESDAY_JSON_FIELD)) {
                contact.setTuesday(contactJSONObject.optString(TUESDAY_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(TWITTER_JSON_FIELD)) {
                contact.setTwitter(contactJSONObject.optString(TWITTER_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(WEDNESDAY_JSON_FIELD)) {
                contact.setWednesday(contactJSONObject.optString(WEDNESDAY_JSON_FIELD));
            }
            if (!contactJSONObject.isNull(WEBSITE_JSON_FIELD)) {
                contact.setWebsite(contactJSONObject.optString(WEBSITE_JSON_FIELD));
            }

            if (!contactJSONObject.isNull(EXTRA_LINKS_JSON_FIELD)) {

                JSONArray links = contactJSONObject.optJSONArray(EXTRA_LINKS_JSON_FIELD);

                // An empty array leaves extraLinks unset instead of setting an empty list, so a
                // Contact built from [] looks the same as one built without the key.
                if (links.length() > 0) {
                    // Sized to the array length because exactly one ExtraLink is added per
                    // element.
                    ArrayList<ExtraLink> extraLinks = new ArrayList<>(links.length());

                    for (int i = 0; i < links.length(); i++) {
                        JSONObject url = links.optJSONObject(i);
                        ExtraLink extraLink = new ExtraLink();
                        // An element that is not an object still yields an ExtraLink with no url
                        // or label set, so list positions match the array:
                        // [{"url":"u","label":"L"}, 5] gives two entries, the second blank. Inside
                        // an object, a missing url or label becomes the empty string through
                        // optString.
                        if (url != null)
                        {
                            extraLink.setUrl(url.optString(EXTRA_LINKS_URL_JSON_FIELD));
                            extraLink.setLabel(url.optString(EXTRA_LINKS_LABEL_JSON_FIELD));
                        }

                        extraLinks.add(extraLink);
                    }

                    contact.setExtraLinks(extraLinks);
                }
            }

            // optDouble returns NaN when the value can't be read as a number, so a present but
            // non-numeric coordinate such as "n/a" is stored as NaN rather than skipped, while a
            // numeric string such as "45.5" becomes 45.5.
            if (!contactJSONObject.isNull(LATITUDE)) {
                contact.setLatitude(contactJSONObject.optDouble(LATITUDE));
            }
            if (!contactJSONObject.isNull(LONGITUDE)) {
                contact.setLongitude(contactJSONObject.optDouble(LONGITUDE));
            }

        }

        return contact;
    }

}
