/*
 * Lets another object supply current tokens, decide when requests must wait, and notify registered
 * callbacks after a refresh.
 */
package com.galrelor.android.util.api.service.oauth;

import android.support.annotation.NonNull;

import com.android.volley.Response;
import com.galrelor.contracts.interfaces.TaskCallback;

public interface TokenRefreshDelegate {

  void getUpdatedToken(@NonNull Response.Listener<OAuthAccessToken> tokenCallback,
                       @NonNull Response.ErrorListener failureCallback);

  /**
   * When true, requests are held until a refresh completes.
   */
  boolean shouldQueueRequests();

  void addTokenRefreshCompleteCallback(TaskCallback<OAuthAccessToken> callback);
}
