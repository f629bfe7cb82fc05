/*
 * Gson target that holds one value, the profile image URL under the Url key.
 */
package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

/**
 * The user's profile image (rest/user/{id}/profileimage).
 */
public class ProfileImageResponse {
    @SerializedName("Url")
    private String url;

    public String getUrl() {
        return url;
    }
}
