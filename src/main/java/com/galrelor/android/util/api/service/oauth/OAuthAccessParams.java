/*
 * Supplies the OAuth settings a token service needs: client credentials, endpoint URLs, the
 * preferences store name, and the bodies and headers for token requests.
 */
package com.galrelor.android.util.api.service.oauth;

import android.support.annotation.NonNull;

import java.util.Map;

public interface OAuthAccessParams {

  String getConsumerKey();

  String getClientId();

  String getClientSecret();

  String getUserId();

  String getScope();

  String getApiUrl();

  String getRedirectUri();

  String getTokenServerUrl();

  String getPreferencesStoreID();

  String getAuthorizationUrl();

  String getAuthorizationServerEncodedUrl();

  /**
   * Builds the POST body that exchanges an authorization code for a token.
   */
  String getRetrieveTokenBody(String code);

  String getRefreshTokenBody(@NonNull OAuthAccessToken token);

  Map<String, String> getRetrieveTokenHeaders();
}
