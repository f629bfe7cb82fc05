/*
 * On create, starts a request for all gyms of the fixed owner and waits for its answer before
 * moving on. On success, or on failure when the credentials manager already holds gyms,
 * startNextActivity runs. It opens the location picker when no gym is selected; otherwise it opens
 * the main navigation with the launch intent's extras and a start fragment chosen from them. The
 * splash then finishes. With no stored gyms and a failed request, it shows a connection error
 * whose button closes the splash. The request is cancelled in onDestroy.
 */
package com.weldaza.fma.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.geofence.NotificationFactory;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.server.api.json.GetAllGymsRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.GCMHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.NotificationFragment;
import com.weldaza.fma.views.fragments.ProfileMyAttendanceFragment;
import com.weldaza.fma.views.fragments.ProfileMyClassesFragment;

import java.util.List;

import timber.log.Timber;

/**
 * Launcher: refreshes the list of studios, then opens the chosen studio (on the screen a notification asks for),
 * or the studio picker when none is chosen yet.
 */
public class SplashActivity extends AppCompatActivity {

    private GetAllGymsRequest getAllGymsRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        final CredentialsManager credentialsManager = ((Application) getApplication()).getCredentialsManager();
        getAllGymsRequest = new GetAllGymsRequest(ApplicationConstants.OWNER_ID, credentialsManager,
                new Response.Listener<List<Gym>>() {
                    @Override
                    public void onResponse(List<Gym> response) {
                        startNextActivity();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.e(error, "Could not load the studios");
                        // Gyms already stored let the app go on without the refreshed list.
                        if (!credentialsManager.getGyms().isEmpty()) {
                            startNextActivity();
                        } else {
                            new DialogHelper(SplashActivity.this).showConnectionErrorDialog(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                        }
                    }
                });
        getAllGymsRequest.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getAllGymsRequest.cancel();
    }

    private void startNextActivity() {
        if (((Application) getApplication()).getSelectedGym() == null) {
            NavigationActivityHelper.startInitLocationActivity(this);
        } else {
            // An empty bundle stands for missing extras, so getStartFragmentTag can test keys
            // without a null check.
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            NavigationActivityHelper.startMainNavigationActivity(this, getStartFragmentTag(extras), extras);
        }
        // Finishing removes the splash, so going back from the next screen does not return to it.
        finish();
    }

    /** The screen a notification opens: the inbox, the class to check in to, or the visit to review. */
    private static String getStartFragmentTag(Bundle extras) {
        // The checks run in this order, so a bundle with both the message key and the check-in key
        // opens the notification list. With no matching key the tag is null.
        if (extras.containsKey(GCMHelper.EXTRA_MESSAGE)) {
            return NotificationFragment.class.getName();
        } else if (extras.containsKey(NotificationFactory.EXTRA_VISIT_CHECK_IN)) {
            return ProfileMyClassesFragment.class.getName();
        } else if ("visitReview".equals(extras.getString("StartAction"))) {
            return ProfileMyAttendanceFragment.class.getName();
        }
        return null;
    }
}
