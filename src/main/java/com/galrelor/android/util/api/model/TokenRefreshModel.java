/*
 * Carries a refresh token, a scope and a grant type, with the grant type preset so callers supply
 * only the first two.
 */
package com.galrelor.android.util.api.model;

public class TokenRefreshModel {

    public static final String REFRESH_GRANT_TYPE = "refresh_token";

    private String refresh_token;
    private String scope;
    /**
     * Preset to REFRESH_GRANT_TYPE; the constructor leaves it alone, so it changes only through
     * setGrantType.
     */
    private String grant_type = REFRESH_GRANT_TYPE;

    public TokenRefreshModel(String refreshToken, String scope) {
        this.refresh_token = refreshToken;
        this.scope = scope;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public void setRefreshToken(String refreshToken) {
        this.refresh_token = refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getGrantType() {
        return grant_type;
    }

    public void setGrantType(String type) {
        this.grant_type = type;
    }
}
