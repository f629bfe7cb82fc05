package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

/**
 * A site (studio) the user is linked to (rest/user/{id}/sites).
 */
public class UserSite {
    @SerializedName("SiteId")
    private int siteId;

    public int getSiteId() {
        return siteId;
    }
}
