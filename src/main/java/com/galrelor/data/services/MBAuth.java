/*
 * Keeps the app's current token and user in static fields, backed by JSON copies in the default
 * shared preferences under TOKEN_KEY and USER_KEY. init must be called with the Application before
 * any method that reads or writes preferences. Logins go through the token service asynchronously,
 * and the username and Facebook logins cache, timestamp and persist the returned token before the
 * caller's listener runs. Getters load lazily from preferences when the static field is empty, and
 * logout clears both layers plus the user caches.
 */
package com.galrelor.data.services;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.weldaza.fma.util.AnalyticsManager;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.data.services.http.services.MBCacheService;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.dexus.util.util.SafeGson;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;

public class MBAuth {

    public static final String TOKEN_KEY = "token_key";
    public static final String USER_KEY = "user_key";
    private static Token token;
    private static User user;
    private static Application appSingleton;
    /**
     * Run at the end of each logout; setLogoutListener replaces it rather than adding another.
     */
    private static TaskCallback<?> logoutCallback;

    public static void init(Application application) {
        appSingleton = application;
    }

    public static synchronized void saveAccessToken(Token token) {
    }

    /**
     * Preferences are read only while nothing is cached, on first access or after logout; later
     * calls return the same instance even if the stored copy changes.
     */
    public static synchronized Token getUserToken() {
        if (token == null) {
            token = getStoredToken();
        }
        return token;
    }

    /**
     * The incoming object is modified in place: if it has no profile image URL, the previous
     * user's URL is copied onto it, so a partial update keeps the picture. storeUser is called
     * with the update whether or not it is null.
     */
    public static void setUser(User userUpdate) {
        String previousProfileImageUrl = null;
        if (user != null) {
            previousProfileImageUrl = user.profileImageUrl;
        }

        user = userUpdate;
        if (user != null && user.profileImageUrl == null) {
            user.profileImageUrl = previousProfileImageUrl;
        }
        if (user != null) {
            // Analytics receives the ID of each non-null user that is set.
            AnalyticsManager.getInstance().setUserID(user.getId());
        }
        storeUser(userUpdate);
    }

    /**
     * Falls back to the stored user only when nothing is cached, and returns null when neither
     * exists or init has not run.
     */
    public static synchronized User getUser() {
        if (user != null) {
            return user;
        } else {
            if (getStoredUser() != null) {
                user = getStoredUser();
                return user;
            }
        }
        return user;
    }

    public static boolean isLoggedIn() {
        if (token == null) {
            token = getStoredToken();
        }

        // Only a token in User state counts, so a token set through setAccessToken leaves this
        // false.
        return token != null && token.getState() == Token.TokenState.User;
    }

    public static void login(String username, String password, final Response.Listener<Token> callback,
                             Response.ErrorListener failCallback) {
        MbDataService.getServiceInstance().loadTokenService()
                .getUserToken(username, password, new Response.Listener<Token>() {
            @Override
            public void onResponse(Token response) {
                // State and timestamp are applied before storeToken, so the saved copy is taken
                // after both are set.
                token = response;
                token.setState(Token.TokenState.User);
                token.timeStamp();
                storeToken(token);
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        }, failCallback);
    }

    public static void subscriberLogin(String username, String password, String subscriberID,
                                       final Response.Listener<Token> callback, Response.ErrorListener failCallback) {
        MbDataService.getServiceInstance().loadTokenService()
                .getUserSubscriberToken(username, password, subscriberID, new Response.Listener<Token>() {
            @Override
            public void onResponse(Token response) {
                // The token is handed to the caller only, and the cached and stored tokens are
                // left unchanged.
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        }, failCallback);
    }

    public static void loginWithFacebook(String facebookToken, final Response.Listener<Token> callback,
                                         Response.ErrorListener failCallback) {
        MbDataService.getServiceInstance().loadTokenService()
                .getFacebookToken(facebookToken, new Response.Listener<Token>() {
            @Override
            public void onResponse(Token response) {
                token = response;
                token.setState(Token.TokenState.User);
                token.timeStamp();
                storeToken(token);
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        }, failCallback);
    }

    public static void logout() {
        token = null;
        user = null;
        // The static fields are cleared first, so callers see the logged-out state at once while
        // apply writes the removals asynchronously.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appSingleton);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.remove(TOKEN_KEY);
        prefEditor.remove(USER_KEY);
        prefEditor.apply();
        // The listener runs only after the fields, stored values and user caches have all been
        // cleared.
        MBCacheService.getInstance().clearUserCaches();
        if (logoutCallback != null) {
            logoutCallback.onTaskComplete();
        }
    }

    private static void storeToken(Token token) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appSingleton);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String tokenJson = SafeGson.toJson(token);
        editor.putString(TOKEN_KEY, tokenJson);
        // commit writes synchronously, so the token is on disk before the login listener is
        // called.
        editor.commit();
    }

    private static Token getStoredToken() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appSingleton);
        String tokenJson = sharedPreferences.getString(TOKEN_KEY, null);

        return SafeGson.fromJson(tokenJson, Token.class);
    }

    private static void storeUser(User user) {
        SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(appSingleton);
        SharedPreferences.Editor editor = userPrefs.edit();
        String jUser = SafeGson.toJson(user);
        editor.putString(USER_KEY, jUser);
        editor.commit();
    }

    /**
     * Returns null before init and whenever a NullPointerException is thrown while reading.
     */
    private static User getStoredUser() {
        try {
            if (appSingleton == null)
                return null;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appSingleton);

            String jUser = sharedPreferences.getString(USER_KEY, null);

            return SafeGson.fromJson(jUser, User.class);
        } catch (NullPointerException exception) {
            return null;
        }
    }

    /**
     * Sets a new token and assigns a state to this token
     *
     * @param newToken
     * @param state
     */
    public static void setToken(Token newToken, Token.TokenState state) {
        token = newToken;
        if (token != null) {
            token.setState(state);
            // An existing expiration is kept, and only tokens without one get a timestamp.
            if (token.getExpiration() == null)
                token.timeStamp();
        }
        // newToken is passed to storeToken even when it is null.
        storeToken(newToken);
    }

    /**
     * Sets a new token and assumes that this is a user token
     *
     * @param newToken
     */
    public static void setToken(Token newToken) {
        setToken(newToken, Token.TokenState.User);
    }

    /**
     * Sets a new token and assumes that this is an access token
     *
     * @param newToken
     */
    public static void setAccessToken(Token newToken) {
        setToken(newToken, Token.TokenState.Access);
    }

    public static void setLogoutListener(TaskCallback<?> taskCallback) {
        logoutCallback = taskCallback;
    }
}
