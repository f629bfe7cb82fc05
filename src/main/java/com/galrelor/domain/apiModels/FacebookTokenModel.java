package com.galrelor.domain.apiModels;

/**
 * Body of the OAuth token request with a Facebook access token.
 */
public class FacebookTokenModel {
    private String token;
    private String scope;
    private String grant_type;

    public FacebookTokenModel(String token, String scope, String grantType) {
        this.token = token;
        this.scope = scope;
        this.grant_type = grantType;
    }
}
