/*
 * Carries the four fields of an OAuth 2.0 password-grant token request, set once in the
 * constructor, with no getters.
 */
package com.galrelor.domain;

/**
 * Body of the OAuth token request (password grant).
 */
public class TokenModel {
    private String username;
    private String password;
    private String scope;
    /**
     * Named grant_type, the OAuth parameter name, unlike the camel-case constructor argument.
     */
    private String grant_type;

    public TokenModel(String username, String password, String scope, String grantType) {
        this.username = username;
        this.password = password;
        this.scope = scope;
        this.grant_type = grantType;
    }
}
