package com.galrelor.domain;

import com.galrelor.android.util.api.service.oauth.OAuthAccessToken;

/**
 * OAuth token of the Connect API, with the state it was issued for: a generic access token or a logged-in user's.
 */
public class Token extends OAuthAccessToken {

    public enum TokenState {
        Access,
        User
    }

    private TokenState state;

    public TokenState getState() {
        return state;
    }

    public void setState(TokenState state) {
        this.state = state;
    }
}
