/*
 * Checks that MBAuth counts the user as logged in only after setToken, not setAccessToken; that
 * setToken stores the token in the default shared preferences under TOKEN_KEY with the User state;
 * and that logout ends the login.
 */
package com.galrelor.data.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.galrelor.dexus.util.util.SafeGson;
import com.galrelor.domain.Token;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MBAuthTest {

    @Test
    public void onlyAUserTokenLogsInAndItsStateIsStoredWithIt() {
        Application app = RuntimeEnvironment.getApplication();
        // MBAuth is initialised with the application before any token call.
        MBAuth.init(app);
        // A token that expires 3600 seconds after it is read does not need a refresh yet.
        Token token = SafeGson.fromJson("{\"access_token\":\"abc\",\"expires_in\":3600,\"refresh_token\":\"r\"}", Token.class);

        MBAuth.setAccessToken(token);
        assertFalse(MBAuth.isLoggedIn());
        assertFalse(token.needsRefresh());

        MBAuth.setToken(token);
        assertTrue(MBAuth.isLoggedIn());
        // The stored value is the token's JSON, read back with the same SafeGson.
        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString(MBAuth.TOKEN_KEY, null);
        assertEquals(Token.TokenState.User, SafeGson.fromJson(stored, Token.class).getState());

        MBAuth.logout();
        assertFalse(MBAuth.isLoggedIn());
    }
}
