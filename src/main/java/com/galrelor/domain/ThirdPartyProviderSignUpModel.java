package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

/**
 * Sign-up or link of a user through a third-party provider (e.g. Facebook) and its token.
 */
public class ThirdPartyProviderSignUpModel {
    @SerializedName("Provider")
    private String provider;
    @SerializedName("Token")
    private String token;

    public ThirdPartyProviderSignUpModel(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
