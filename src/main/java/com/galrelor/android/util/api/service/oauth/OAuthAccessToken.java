package com.galrelor.android.util.api.service.oauth;

import java.util.Calendar;

/**
 * Field names stay in snake_case. Gson fills this class from the token response by field name, so
 * renaming a field changes which JSON key sets it.
 */
public class OAuthAccessToken {

  private String access_token;
  private String scope;
  private String token_type;
  private String user_id;
  private int expires_in;
  private Calendar expiration;
  private String refresh_token;

  /**
   * Expiry is counted from the local clock at this call. For example, expires_in of 3600 gives now
   * plus one hour. If expires_in is 0, expiration is now.
   */
  public void timeStamp() {
    expiration = Calendar.getInstance();
    expiration.add(Calendar.SECOND, expires_in);
  }

  /**
   * Determines if token was deserialized and if it has expired already, or will expire
   * in the next 10 minutes.
   *
   * @return true if token has not been time-stamped or is expiring in the next 10 minutes
   */
  public boolean needsRefresh() {
    // Add grace period for expiration
    Calendar windowPeriod = Calendar.getInstance();
    // With this 10-minute window, a token with 9 minutes left already counts as needing refresh.
    windowPeriod.add(Calendar.MINUTE, 10);
    return expiration == null || expiration.before(windowPeriod);
  }

  public String getScope() {
    return scope;
  }

  public void setScope(String scope) {
    this.scope = scope;
  }

  public String getUserId() {
    return user_id;
  }

  public void setUserId(String userId) {
    this.user_id = userId;
  }

  public String getAccessToken() {
    return access_token;
  }

  public void setAccessToken(String accessToken) {
    this.access_token = accessToken;
  }

  public int getExpiresIn() {
    return expires_in;
  }

  public void setExpiresIn(int expiresIn) {
    this.expires_in = expiresIn;
  }

  public String getRefreshToken() {
    return refresh_token;
  }

  public void setRefreshToken(String refreshToken) {
    this.refresh_token = refreshToken;
  }

  public String getTokenType() {
    return token_type;
  }

  public void setTokenType(String tokenType) {
    this.token_type = tokenType;
  }

  public Calendar getExpiration() {
    return expiration;
  }

  public void setExpiration(Calendar expiration) {
    this.expiration = expiration;
  }
}
