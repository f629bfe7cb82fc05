package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

/**
 * Body of rest/engage/create: turns a subscriber (site) login into a Connect user.
 */
public class EngageUser {
    @SerializedName("SubscriberToken")
    private String subscriberToken;
    @SerializedName("Password")
    private String password;

    public EngageUser(Token subscriberToken, String password) {
        this.subscriberToken = subscriberToken.getAccessToken();
        this.password = password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
