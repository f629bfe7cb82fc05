/*
 * Describes a studio location that Gson fills from the annotated JSON keys and that can be passed
 * on as Serializable. Beyond plain getters, it turns the locale tag into a java.util.Locale and
 * joins the name and address parts into one display line.
 */
package com.galrelor.domain;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

/**
 * A studio location of the Connect API (rest/Location).
 */
public class Location implements Serializable {
    @SerializedName("Id")
    private int id;
    @SerializedName("SiteId")
    private int siteId;
    @SerializedName("SiteLocationId")
    private int siteLocationId;
    @SerializedName("Name")
    private String name;
    @SerializedName("Address")
    private String address;
    @SerializedName("Address2")
    private String address2;
    @SerializedName("City")
    private String city;
    @SerializedName("StateProvCode")
    private String stateProvCode;
    @SerializedName("PostalCode")
    private String postalCode;
    @SerializedName("StudioImageUrl")
    private String studioImageUrl;
    @SerializedName("IsExchangeApproved")
    private boolean exchangeApproved;
    @SerializedName("Locale")
    private String locale;

    /**
     * Leaves every field at 0, false or null until the fields are filled.
     */
    public Location() {
    }

    /**
     * Sets only the name and the two address lines; ids stay 0 and locale stays null.
     */
    public Location(String name, String address, String address2) {
        this.name = name;
        this.address = address;
        this.address2 = address2;
    }

    /**
     * @return the master location id
     */
    public int getId() {
        return id;
    }

    public int getSiteId() {
        return siteId;
    }

    public int getSiteLocationId() {
        return siteLocationId;
    }

    public String getName() {
        return name;
    }

    public String getStudioImageUrl() {
        return studioImageUrl;
    }

    public boolean isExchangeApproved() {
        return exchangeApproved;
    }

    /**
     * @return the locale of the studio, from its tag (e.g. en-US or en_US)
     */
    public Locale getLocale() {
        // Splits on hyphen or underscore: en-US gives language en and country US, fr gives
        // language fr only, and parts after the second are dropped; a null tag throws
        // NullPointerException.
        String[] parts = locale.split("[-_]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /**
     * @return the non-empty parts of the address (after the name if asked), separated by commas
     */
    public String getFullAddress(boolean includeName) {
        StringBuilder fullAddress = new StringBuilder();
        // The name slot holds null when the name is not wanted, so the empty check skips it just
        // like blank parts.
        for (String part : new String[]{includeName ? name : null, address, address2, city, stateProvCode, postalCode}) {
            if (!TextUtils.isEmpty(part)) {
                // Puts a comma only before parts that follow one already added; name Studio,
                // address 1 Main St, no address2, city Austin gives "Studio, 1 Main St, Austin".
                fullAddress.append(fullAddress.length() > 0 ? ", " : "").append(part);
            }
        }
        return fullAddress.toString();
    }
}
