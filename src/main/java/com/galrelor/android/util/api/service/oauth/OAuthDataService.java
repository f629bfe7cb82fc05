package com.galrelor.android.util.api.service.oauth;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galrelor.dexus.util.util.SafeGson;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.android.util.api.request.GsonRequest;
import com.galrelor.android.util.api.request.MBRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A Service wrapper to grant and manage an OAuth session.
 */
public class OAuthDataService implements TokenRefreshDelegate {

    private static final String OAUTH_TOKEN_KEY = "oauth_token";

    private RequestQueue requestQueue;
    private OAuthAccessToken token;
    private final SharedPreferences preferences;
    /**
     * There is one service per distinct params for the life of the process. The map is static and
     * not synchronized.
     */
    private static Map<OAuthAccessParams, OAuthDataService> serviceMap = new HashMap<>();
    private OAuthAccessParams params;
    private TokenRefreshDelegate tokenRefreshDelegate;
    private AtomicBoolean tokenRefreshInProgress = new AtomicBoolean(false);
    private final List<Request> pendingRequests = Collections.synchronizedList(new ArrayList<Request>());
    private List<TaskCallback> refreshTokenCompleteCallbacks = new ArrayList<>();

    private OAuthDataService(OAuthAccessParams params, Application context) {
        this.requestQueue = Volley.newRequestQueue(context);
        this.params = params;
        this.preferences = context.getSharedPreferences(params.getPreferencesStoreID(),
                Context.MODE_PRIVATE);
    }

    /**
     * Create an OAuthDataService object by passing in a POJO.  Service objects are cached
     * using OAuthAccessParams.
     *
     * @param params          interface to define parameters necessary for making OAuth requests
     * @param androidContext: context used for the request queue and the preferences that store the access token
     * @return: OAuthDataService object
     */
    public static OAuthDataService getInstance(OAuthAccessParams params, Application androidContext) {
        // Returns cached service keyed by params
        if (!serviceMap.containsKey(params)) {
            // Only the first caller's context is used for a given params. Later contexts are
            // ignored.
            serviceMap.put(params, new OAuthDataService(params, androidContext));
        }
        return serviceMap.get(params);
    }

    /**
     * Get access token using authorization code
     *
     * @param authCode        the authorization code associated with the client for obtaining access token
     * @param callback        handles the response from server
     * @param failureCallback handles the error response from server
     * @return: request object wrapping access token request
     */
    public MBRequest getAccessTokenFromAuthCode(String authCode,
                                                final Response.Listener<OAuthAccessToken> callback,
                                                Response.ErrorListener failureCallback) {

        GsonRequest<OAuthAccessToken> req =
                new GsonRequest<OAuthAccessToken>(Request.Method.POST,
                        params.getTokenServerUrl(),
                        OAuthAccessToken.class,
                        params.getRetrieveTokenHeaders(),
                        params.getRetrieveTokenBody(authCode),
                        new Response.Listener<OAuthAccessToken>() {
                            @Override
                            public void onResponse(OAuthAccessToken oAuthAccessToken) {
                                // The token is stored before the caller's callback, so
                                // getUpdatedToken finds it.
                                setToken(oAuthAccessToken);
                                callback.onResponse(oAuthAccessToken);
                            }
                        },
                        failureCallback);

        requestQueue.add(req);
        return req;
    }

    /**
     * Create an OAuthAccessToken object to hold the token and metadata.
     * Handle storing this token by including any metadata appropriate,
     * and storing the token correctly.
     *
     * @param token OAuthAccessToken object included in server's response
     */
    public void setToken(OAuthAccessToken token) {
        // Nulling out the reference first, if passed value is null
        SharedPreferences.Editor editor = preferences.edit();
        // The in-memory token is replaced even when null. A null token also removes the stored
        // entry.
        this.token = token;

        if (token == null) {
            editor.remove(OAUTH_TOKEN_KEY);
        } else {
            // A token straight from the server has no expiration and gets one here. A token
            // restored from preferences keeps its stored expiration.
            if (token.getExpiration() == null) {
                // Add timestamp if not listed as a field
                token.timeStamp();
            }
            // Serializing after timeStamp means the stored JSON carries the expiration.
            String serializedToken = SafeGson.toJson(this.token);

            editor.putString(OAUTH_TOKEN_KEY, serializedToken);
        }

        // commit writes synchronously, whereas deleteToken uses apply.
        editor.commit();
    }

    /**
     * Get the current OAuth token, refreshing it first if needed, and pass it to the callback.
     */
    @Override
    public void getUpdatedToken(@NonNull final Response.Listener<OAuthAccessToken> tokenCallback,
                                @NonNull final Response.ErrorListener failureCallback) {
        // If token is null, but there is a preference available
        // deserialize.
        if (token == null) {
            // Preferences are read only when there is no in-memory token. The check below handles
            // the case where this yields no token.
            token = SafeGson.fromJson(preferences.getString(OAUTH_TOKEN_KEY, ""), OAuthAccessToken.class);
        }

        if (token == null) {
            // Got no token from preferences, and haven't set token manually
            failureCallback.onErrorResponse(new VolleyError(
                    "Token is null.  Make sure to call setToken() before running API calls."));
        } else if (!token.needsRefresh()) {
            tokenCallback.onResponse(token);
        } else {
            // refreshToken's own listener has already stored the new token by the time this runs.
            refreshToken(new Response.Listener<OAuthAccessToken>() {
                             @Override
                             public void onResponse(OAuthAccessToken oAuthAccessToken) {
                                 tokenCallback.onResponse(oAuthAccessToken);
                             }
                         },
                    failureCallback);
        }
    }

    @Override
    public void addTokenRefreshCompleteCallback(TaskCallback callback) {
        // Duplicate callbacks, by equals, are registered only once.
        if (!refreshTokenCompleteCallbacks.contains(callback)) {
            refreshTokenCompleteCallbacks.add(callback);
        }
    }

    public void executePendingRequests(OAuthAccessToken updatedToken) {
        // While a refresh is still in progress this does nothing, and queued requests stay queued.
        if (!shouldQueueRequests()) {
            synchronized (pendingRequests) {
                for (Iterator<Request> iterator = pendingRequests.iterator(); iterator.hasNext(); ) {
                    Request req = iterator.next();
                    // Each request is removed before it is fired, under the list lock, so it is
                    // sent at most once.
                    iterator.remove();
                    attachTokenAndFireRequest(updatedToken, req);
                }
            }

            // Completion callbacks run after every queued request has been sent, outside the lock.
            for (TaskCallback callback : refreshTokenCompleteCallbacks) {
                callback.onTaskComplete(updatedToken);
            }
        }
    }

    private void attachTokenAndFireRequest(OAuthAccessToken updatedToken, Request req) {
        try {
            // This writes into the map returned by getHeaders. Any exception is delivered to the
            // request as an error, and the request is not sent.
            req.getHeaders().putAll(getAuthorizationHeader(updatedToken));
            requestQueue.add(req);
        } catch (Exception e) {
            req.deliverError(new VolleyError("Attaching authorization header failed."));
        }
    }

    /**
     * If a TokenRefreshDelegate isn't being used, manually
     * delete the token when it expires.
     */
    public void deleteToken() {
        this.token = null;
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(OAUTH_TOKEN_KEY);
        editor.apply();
    }

    /**
     * Determines if there is an existing access token
     */
    public boolean hasToken() {
        // This checks stored preferences, not the in-memory token.
        return !TextUtils.isEmpty(preferences.getString(OAUTH_TOKEN_KEY, ""));
    }

    /**
     * Send a request to request and receive an OAuthAccessToken from the server by passing
     * in a reference to the existing OAuthAccessToken.
     *
     * @param successListener response listener
     * @param errorListener   error listener.  If there is a token that hasn't expired yet,
     *                        and there is a Network error preventing a refresh from completing,
     *                        that token will be used and this method will invoke the response
     *                        callback.
     */
    private MBRequest refreshToken(final Response.Listener<OAuthAccessToken> successListener,
                                   final Response.ErrorListener errorListener) {
        GsonRequest<OAuthAccessToken> req = null;
        if (token != null && token.getRefreshToken() != null) {
            // The flag is set before the request is queued, so wrapAndSendRequest holds new
            // requests until the refresh finishes.
            tokenRefreshInProgress.set(true);
            req = new GsonRequest<>(Request.Method.POST,
                    params.getTokenServerUrl(),
                    OAuthAccessToken.class,
                    params.getRetrieveTokenHeaders(),
                    params.getRefreshTokenBody(token),
                    new Response.Listener<OAuthAccessToken>() {
                        @Override
                        public void onResponse(OAuthAccessToken oAuthAccessToken) {
                            // The new token is persisted before the flag is cleared and before the
                            // listener runs.
                            setToken(oAuthAccessToken);
                            tokenRefreshInProgress.set(false);
                            successListener.onResponse(oAuthAccessToken);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // The flag is cleared on failure as well, so later requests are not
                            // queued indefinitely.
                            tokenRefreshInProgress.set(false);

                            // There was a network failure to obtain/refresh
                            // the token.  Calling code will want
                            // to fire the request again.
                            if (token != null && !token.needsRefresh()) {
                                successListener.onResponse(token);
                            } else {
                                errorListener.onErrorResponse(volleyError);
                                synchronized (pendingRequests) {
                                    for (Iterator<Request> iterator = pendingRequests.iterator(); iterator.hasNext(); ) {
                                        Request pending = iterator.next();
                                        iterator.remove();
                                        pending.deliverError(volleyError);
                                    }
                                }
                            }
                        }
                    });
            requestQueue.add(req);
        } else {
            // Without a refresh token no request is sent, the flag stays unset, and null is
            // returned.
            errorListener.onErrorResponse(new VolleyError(
                    "Token is null.  Make sure to call setToken() before running API calls."));
        }
        return req;
    }

    /**
     * When a TokenRefreshDelegate is set, token retrieval and request queuing
     * are delegated to it, and pending requests are sent once it completes a refresh.
     */
    public void setTokenRefreshDelegate(TokenRefreshDelegate tokenRefreshDelegate) {
        this.tokenRefreshDelegate = tokenRefreshDelegate;
        if (this.tokenRefreshDelegate != null) {
            // Each refresh the delegate completes sends the requests queued here, with the
            // delegate's token.
            this.tokenRefreshDelegate.addTokenRefreshCompleteCallback(new TaskCallback<OAuthAccessToken>() {
                @Override
                public void onTaskComplete(OAuthAccessToken result) {
                    executePendingRequests(result);
                }
            });
        }
    }

    /**
     * Queues the request while a token refresh is in progress, otherwise
     * sends it with an updated token.
     */
    public void wrapAndSendRequest(final Request req) {
        // Queued requests are sent later by executePendingRequests.
        if (shouldQueueRequests()) {
            synchronized (pendingRequests) {
                pendingRequests.add(req);
            }
        } else {
            updateTokenSendRequest(req);
        }
    }

    private void updateTokenSendRequest(final Request req) {
        Response.Listener<OAuthAccessToken> tokenCallback = new Response.Listener<OAuthAccessToken>() {
            @Override
            public void onResponse(OAuthAccessToken oAuthAccessToken) {
                // A token obtained through the delegate is also stored locally.
                setToken(oAuthAccessToken);
                attachTokenAndFireRequest(oAuthAccessToken, req);
                // After this request is sent, requests queued during the refresh are sent too.
                executePendingRequests(oAuthAccessToken);
            }
        };
        if (tokenRefreshDelegate != null) {
            tokenRefreshDelegate.getUpdatedToken(tokenCallback, req.getErrorListener());
        } else {
            getUpdatedToken(tokenCallback, req.getErrorListener());
        }
    }

    @Override
    public boolean shouldQueueRequests() {
        // When a delegate is set, it alone decides whether requests are queued.
        return tokenRefreshDelegate != null ?
                tokenRefreshDelegate.shouldQueueRequests() :
                tokenRefreshInProgress.get();
    }

    /**
     * Builds the Authorization header string
     */
    private static Map<String, String> getAuthorizationHeader(OAuthAccessToken oAuthAccessToken) {
        Map<String, String> header = new HashMap<>();
        // For example, access token "abc" gives "Bearer abc".
        String authHeader = "Bearer " + oAuthAccessToken.getAccessToken();
        header.put("Authorization", authHeader);
        return header;
    }
}
