/*
 * Owns the app's Volley request queues and sends API requests with the signed-in user's bearer
 * token, refreshing that token first when it needs it. Feature services such as LocationService
 * are created lazily around this single instance and send through wrapAsRequest or wrapRequest.
 * wrapRequest fails a request at once with a 401, parks it in queuedRequests while a refresh is
 * running, or asks getUpdatedToken for a usable token. The refresh itself is sent with
 * queueAsRequest, and setTokenRefreshEnd then resends or fails everything parked. It also keeps
 * static UI state (the current activity used as a request tag, and search id flags) and an image
 * loader on a second queue.
 */
package com.galrelor.data.services.http.services;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.weldaza.fma.Application;
import com.weldaza.fma.util.AnalyticsManager;
import com.google.gson.Gson;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.android.util.api.request.MBRequest;
import com.galrelor.android.util.api.service.oauth.OAuthAccessToken;
import com.galrelor.android.util.api.service.oauth.TokenRefreshDelegate;
import com.galrelor.connect.utils.ApiCallUtils;
import com.galrelor.connect.utils.DeviceUtils;
import com.galrelor.connect.utils.MBVolleyUtils;
import com.galrelor.data.services.MBAuth;
import com.galrelor.data.services.http.GsonRequest;
import com.galrelor.domain.RefreshTokenModel;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public class MbDataService implements TokenRefreshDelegate {

    public static final String USER_AGENT_HEADER_KEY = "User-Agent";
    public static final String SITE_ID_HEADER_KEY = "SiteId";
    public static final String EXTERNAL_HEADER_KEY = "connect-string";
    public static final String EXTERNAL_HEADER_VALUE = "Y29ubmVjdA==";
    /**
     * wrapRequest and executePendingRequests overwrite this header with the prefix below plus the
     * current access token.
     */
    public static final String AUTHORIZATION_HEADER_KEY = "Authorization";
    /**
     * The trailing space separates the scheme from the token.
     */
    public static final String BEARER_TOKEN_PREFIX = "Bearer ";

    /**
     * Context from Application.getInstance(), used to build the queues and passed to wrapRequest
     * by wrapAsRequest.
     */
    private static final Context _context = Application.getInstance();
    /**
     * Created on the first getServiceInstance call.
     */
    private static MbDataService serviceInstance;
    /**
     * LocationService tags its uploads with this activity.
     */
    private static FragmentActivity currentActivity;
    /**
     * Holds -1 until setSearchId is called.
     */
    private static int searchId = -1;
    /**
     * wrapRequest resets this to false each time a request goes out with a token.
     */
    private static boolean searchIdActive = false;

    public static int getSearchId() {
        return searchId;
    }

    public static void setSearchId(int id) {
        searchId = id;
    }

    public static boolean isSearchIdActive() {
        return searchIdActive;
    }

    public static synchronized void setSearchIdActive(boolean active) {
        searchIdActive = active;
    }

    public static FragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    public static synchronized void setCurrentActivity(FragmentActivity currentActivity) {
        MbDataService.currentActivity = currentActivity;
    }

    /**
     * Clears only when the given activity is the one stored, so a late call from an older activity
     * cannot clear a newer one.
     */
    public static void removeIfCurrentContext(FragmentActivity mbActivity) {
        if (MbDataService.currentActivity != null
            && MbDataService.currentActivity == mbActivity) {
            MbDataService.currentActivity = null;
        }
    }

    // Groups of request services
    private UserService userService;
    private LocationService locationService;
    private AppointmentService appointmentService;
    private TokenService tokenService;
    private ClassService classService;
    private ReviewsService reviewsService;
    private EnrollmentService enrollmentService;
    private ShoppingService shoppingService;
    /**
     * Requests held while a token refresh runs. Only wrapRequest and executePendingRequests touch
     * it, and both are synchronized on this instance.
     */
    private ArrayList<MBRequest<?>> queuedRequests = new ArrayList<>();
    /**
     * Keeps a list of callbacks that run when a token refresh operation completes. You can add callback to this list
     * through {@link #addTokenRefreshCompleteCallback(TaskCallback)} in which the callback will be executed
     * from the {@link #executePendingRequests()} method.
     */
    private List<TaskCallback<OAuthAccessToken>> refreshTokenCompleteCallbacks = new ArrayList<>();
    /**
     * True from the moment getUpdatedToken starts a refresh until setTokenRefreshEnd;
     * shouldQueueRequests reads it.
     */
    private AtomicBoolean refreshTokenInProgress = new AtomicBoolean();

    // Request queue for all Volley requests
    private RequestQueue requestQueue;
    //no pinning request queue for image assets
    private RequestQueue noPinningRequestQueue;
    /**
     * Built on the first getImageLoader call.
     */
    private ImageLoader imageLoader;

    private Gson thisGson = new Gson();

    /**
     * Only the main queue is built here; the second queue and the image loader are built on first
     * use.
     */
    private MbDataService() {
        initializeVolleyRequestQueueWithContext(_context);
    }

    /**
     * Synchronized on the class so two first callers cannot create two instances.
     */
    public static synchronized MbDataService getServiceInstance() {
        if (serviceInstance == null) {
            serviceInstance = new MbDataService();
        }
        return serviceInstance;
    }

    /**
     * Never returns null. When no user is signed in it returns a new empty User, so callers can
     * read fields such as the id without a check.
     */
    public static User getUser() {
        User user = MBAuth.getUser();

        if (user == null) {
            // Need to be able to return a user always
            user = new User();
        }
        return (user);
    }

    public Gson getGsonInstance() {
        return thisGson;
    }

    public void cancelRequest(final GsonRequest<?> toCancelRequest) {
        if (toCancelRequest != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    // Matches by URL, so every queued request with the same URL is cancelled, not
                    // only this object. Requests parked in queuedRequests are not in the Volley
                    // queue and are untouched.
                    return request.getUrl().equals(toCancelRequest.getUrl());
                }
            });
        }
    }

    public void cancelRequest(final String requestUrl) {
        if (requestUrl != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    // Uses the same URL match as the request overload; a null URL does nothing.
                    return request.getUrl().equals(requestUrl);
                }
            });
        }
    }

    public void cancelRequests(final Activity context) {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Compares tags by identity, so only requests tagged with this exact activity
                // object are cancelled.
                return request.getTag() == context;
            }
        });
    }

    public void initializeVolleyRequestQueueWithContext(Context context) {
        // The null first argument leaves URLs unrewritten; this queue uses the socket factory from
        // MBVolleyUtils for its HTTPS connections.
        final HttpStack stack = new HurlStack(null, MBVolleyUtils.getMboSslSocketFactory());
        requestQueue = Volley.newRequestQueue(context, stack);
    }

    public void initializeVolleyNoPinningRequestQueue(Context context) {
        // Plain HurlStack with default SSL handling, used for images through the image loader.
        final HttpStack stack = new HurlStack();
        noPinningRequestQueue = Volley.newRequestQueue(context, stack);
    }

    public void initializeImageLoader() {
        imageLoader = new ImageLoader(getNoPinningRequestQueue(), new ImageLoader.ImageCache() {
            // LruCache counts each entry as one by default, so this holds at most 50 bitmaps and
            // evicts the least recently used.
            private final LruCache<String, Bitmap> cache = new LruCache<>(50);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Each load method creates its service once, passing this instance, and is synchronized so
     * concurrent first calls share one object.
     */
    public synchronized AppointmentService loadAppointmentService() {
        if (appointmentService == null) {
            appointmentService = new AppointmentService(this);
        }
        return appointmentService;
    }

    public synchronized TokenService loadTokenService() {
        if (tokenService == null) {
            tokenService = new TokenService(this);
        }
        return tokenService;
    }

    public synchronized UserService loadUserService() {
        if (userService == null) {
            userService = new UserService(this);
        }
        return userService;
    }

    public synchronized LocationService loadLocationService() {
        if (locationService == null) {
            locationService = new LocationService(this);
        }
        return locationService;
    }

    public synchronized ClassService loadClassService() {
        if (classService == null) {
            classService = new ClassService(this);
        }
        return classService;
    }

    public synchronized ReviewsService loadReviewsService() {
        if (reviewsService == null) {
            reviewsService = new ReviewsService(this);
        }
        return reviewsService;
    }

    public synchronized EnrollmentService loadEnrollmentService() {
        if (enrollmentService == null) {
            enrollmentService = new EnrollmentService(this);
        }
        return enrollmentService;
    }

    public synchronized ShoppingService loadShoppingService() {
        if (shoppingService == null) {
            shoppingService = new ShoppingService(this);
        }
        return shoppingService;
    }

    public void clearRequests() {
        // Cancels everything on the main queue only; parked requests and the image queue are not
        // affected.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    @Override
    public void addTokenRefreshCompleteCallback(TaskCallback<OAuthAccessToken> callback) {
        // Callbacks that are equal to one already registered are skipped, and callbacks are not
        // removed after they run.
        if (!refreshTokenCompleteCallbacks.contains(callback))
            refreshTokenCompleteCallbacks.add(callback);
    }

    @Override
    public boolean shouldQueueRequests() {
        // wrapRequest reads this to decide whether a request whose token needs refreshing must
        // wait.
        return refreshTokenInProgress.get();
    }

    /**
     * Reports the token to use. That is a 401 error when there is none, the current token when it
     * is still valid, or the result of a refresh call when it needs one. It does not check whether
     * a refresh is already running; wrapRequest does that before calling it.
     */
    @Override
    public synchronized void getUpdatedToken(
        @NonNull final Response.Listener<OAuthAccessToken> tokenCallback,
        @NonNull final Response.ErrorListener failureCallback) {
        Token currentToken = MBAuth.getUserToken();

        if (currentToken == null) {
            failureCallback.onErrorResponse(new VolleyError(new NetworkResponse(401, null, null, false)));
        } else if (currentToken.needsRefresh()) {
            // The flag is set before the refresh is sent so that any wrapRequest call arriving
            // meanwhile parks its request instead of starting a second refresh.
            refreshTokenInProgress.set(true);
            Timber.d("Refreshing user token...");
            // The refreshed token from the server replaces the stored one, so the old token's
            // state is copied onto it.
            final Token.TokenState tempTokenState = currentToken.getState();
            // Sent with queueAsRequest straight to the Volley queue. Through wrapRequest it would
            // itself be parked, since a refresh is now in progress, and would never run.
            queueAsRequest(Request.Method.POST, ApiCallUtils.getGenerateTokenURL(),
                Token.class, ApiCallUtils.getBaseHeaders(), new RefreshTokenModel(currentToken.getRefreshToken()),
                new Response.Listener<Token>() {
                    @Override
                    public void onResponse(Token response) {
                        // A response without an access token counts as a failure and is reported
                        // as a 500.
                        if (response != null && response.getAccessToken() != null) {
                            // Set the new time stamp on this token.
                            response.timeStamp();
                            response.setState(tempTokenState);
                            Timber.d("Refresh Token received");
                            // Stored before the callback and setTokenRefreshEnd so that
                            // executePendingRequests attaches the new token to parked requests.
                            MBAuth.setToken(response);
                            tokenCallback.onResponse(response);
                        } else {
                            Timber.d("ERROR Refreshing user token: invalid response");
                            failureCallback.onErrorResponse(new VolleyError(
                                new NetworkResponse(500, null, null, false)));
                        }
                        // Runs on both outcomes, after the caller's callback, so the caller's own
                        // request is added before the parked ones.
                        setTokenRefreshEnd();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.d("ERROR Refreshing user token");
                        // The failure callback runs before setTokenRefreshEnd. A logout it
                        // performs (see wrapRequest) is therefore seen when executePendingRequests
                        // decides between resending and failing parked requests.
                        failureCallback.onErrorResponse(error);
                        setTokenRefreshEnd();
                    }
                });
        } else {
            // The token is still valid, so the callback runs synchronously with no network call.
            tokenCallback.onResponse(currentToken);
        }
    }

    public void setTokenRefreshEnd() {
        // Cleared first so that requests arriving after the flush are sent rather than parked
        // again.
        refreshTokenInProgress.set(false);
        executePendingRequests();
    }

    public synchronized void executePendingRequests() {
        // Parked requests are resent with whatever token MBAuth now holds, which after a failed
        // refresh can be the old one. With no token they all fail with 401.
        if (MBAuth.getUserToken() != null) {
            for (MBRequest<?> request : queuedRequests) {
                request.updateHeader(AUTHORIZATION_HEADER_KEY, BEARER_TOKEN_PREFIX + MBAuth.getUserToken().getAccessToken());
                requestQueue.add(request);
            }
            queuedRequests.clear();

            // Refresh-complete callbacks run only when a token exists, and only after the parked
            // requests have been added to the queue.
            for (TaskCallback<OAuthAccessToken> callback : refreshTokenCompleteCallbacks) {
                callback.onTaskComplete(MBAuth.getUserToken());
            }
        } else {
            // Callbacks are not notified on this path.
            for (MBRequest<?> request : queuedRequests) {
                request.deliverError(new VolleyError(new NetworkResponse(401, null, null, false)));
            }
            queuedRequests.clear();
        }
    }

    /**
     * Decides per request. No token gives an immediate 401, and a token needing refresh while
     * another refresh runs parks the request. Otherwise getUpdatedToken supplies a token and the
     * request is sent with it. It shares the instance lock with executePendingRequests, so parking
     * and flushing cannot interleave.
     */
    public synchronized void wrapRequest(final MBRequest request, final Context context) {
        Token tempToken = MBAuth.getUserToken();

        if (tempToken == null) {
            request.deliverError(
                new VolleyError(new NetworkResponse(401, null, null, false)));
        } else if (tempToken.needsRefresh() && shouldQueueRequests()) {
            // Example: the token has expired and a refresh is running, so the request waits in
            // queuedRequests until setTokenRefreshEnd flushes it.
            Timber.d("Queueing request: %s", request.getUrl());
            queuedRequests.add(request);
        } else {
            // Reached when the token is valid, in which case the callback fires at once. It is
            // also reached when the token needs refresh but none is running, in which case this
            // call starts one.
            getUpdatedToken(new Response.Listener<OAuthAccessToken>() {
                        @Override
                        public void onResponse(OAuthAccessToken response) {
                            searchIdActive = false;
                            request.updateHeader(AUTHORIZATION_HEADER_KEY, BEARER_TOKEN_PREFIX + response.getAccessToken());
                            requestQueue.add(request);
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // The stored token is read again; if it is now present and valid, the
                            // request is sent with it instead of failing.
                            Token newToken = MBAuth.getUserToken();

                            if (newToken == null || newToken.needsRefresh()) {
                                // With a data connection, a missing or still-expired token after a
                                // failed refresh is treated as an expired session. An analytics
                                // event is logged, MBAuth.logout() is called and the request gets
                                // a 401. Without a connection the original error is passed through
                                // and no logout happens.
                                if (DeviceUtils.dataConnectionAvailable(context)) {
                                    // token refresh failed, so log out the user
                                    Map<String, String> params = new HashMap<>();
                                    params.put("Action", "TokenExpired");
                                    AnalyticsManager.getInstance().trackEvent("Auth", params);
                                    Timber.d("Token received from refresh call is null, user must log out.");
                                    MBAuth.logout();
                                    VolleyError invalidToken = new VolleyError(new NetworkResponse(401, null, null, false));
                                    request.deliverError(invalidToken);
                                } else {
                                    // deliver the original error
                                    request.deliverError(error);
                                }
                            } else {
                                // A valid token is now stored, so the request goes out with it.
                                request.updateHeader(AUTHORIZATION_HEADER_KEY, BEARER_TOKEN_PREFIX + newToken.getAccessToken());
                                requestQueue.add(request);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Overloads without a body pass a null body to GsonRequest. wrapAsRequest sends with token
     * handling, queueAsRequest adds straight to the queue with no token handling, and buildRequest
     * only builds.
     */
    public <T> GsonRequest<T> wrapAsRequest(int method, String url, Class<T> clazz,
                                            Map<String, String> headers, final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        return wrapAsRequest(method, url, clazz, headers, null, listener, errorListener);
    }

    public <T> GsonRequest<T> queueAsRequest(int method, String url, Class<T> clazz,
                                             Map<String, String> headers, final Response.Listener<T> listener,
                                             final Response.ErrorListener errorListener) {
        return queueAsRequest(method, url, clazz, headers, null, listener, errorListener);
    }

    public <T> GsonRequest<T> buildRequest(int method, String url, Class<T> clazz,
                                           Map<String, String> headers, final Response.Listener<T> listener,
                                           final Response.ErrorListener errorListener) {
        return buildRequest(method, url, clazz, headers, null, listener, errorListener);
    }

    public <T> GsonRequest<T> wrapAsRequest(int method, String url, Class<T> clazz,
                                            Map<String, String> headers, Object body, final Response.Listener<T> listener,
                                            final Response.ErrorListener errorListener) {
        // The returned request may already be sent, parked or failed by the time the caller gets
        // it.
        GsonRequest<T> req = buildRequest(method, url, clazz, headers, body, listener, errorListener);
        wrapRequest(req, _context);
        return req;
    }

    public <T> GsonRequest<T> queueAsRequest(int method, String url, Class<T> clazz,
                                             Map<String, String> headers, Object body, final Response.Listener<T> listener,
                                             final Response.ErrorListener errorListener) {
        GsonRequest<T> req = buildRequest(method, url, clazz, headers, body, listener, errorListener);
        // No token check is made and no Authorization header is added here; getUpdatedToken uses
        // this for the refresh call itself.
        requestQueue.add(req);
        return req;
    }

    public <T> GsonRequest<T> buildRequest(int method, String url, Class<T> clazz,
                                           Map<String, String> headers, Object body, final Response.Listener<T> listener,
                                           final Response.ErrorListener errorListener) {
        // Stays null when there is no body.
        String s = null;
        if (body != null) {
            Gson gsonInstance = getGsonInstance();
            if (gsonInstance instanceof Gson) {
                // Serializes the body to JSON through GsonInstrumentation with the shared Gson
                // instance.
                s = GsonInstrumentation.toJson((Gson) gsonInstance, body);
            } else {
                s = gsonInstance.toJson(body);
            }
        }

        GsonRequest<T> req = new GsonRequest<>(method, url, clazz, headers, s,
            listener, errorListener);
        return req;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * All later sends and cancels use the new queue; requests already on the old one stay there.
     */
    public void setRequestQueue(RequestQueue rq) {
        requestQueue = rq;
    }

    public RequestQueue getNoPinningRequestQueue() {
        // Built on first use with the application context.
        if (noPinningRequestQueue == null) {
            initializeVolleyNoPinningRequestQueue(_context);
        }
        return noPinningRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            initializeImageLoader();
        }
        return imageLoader;
    }
}
