package com.galrelor.domain;

import com.galrelor.android.util.api.model.TokenRefreshModel;
import com.galrelor.connect.utils.ApiCallUtils;

/**
 * Body of the OAuth token request that refreshes a Connect token.
 */
public class RefreshTokenModel extends TokenRefreshModel {

    public RefreshTokenModel(String refreshToken) {
        super(refreshToken, ApiCallUtils.DEFAULT_SCOPE);
    }
}
