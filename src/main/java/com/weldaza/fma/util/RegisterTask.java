/*
 * The work is split across threads. doInBackground does the stored-id lookup and any blocking GCM
 * call off the main thread, and returns the id, or null when GCM failed. onPostExecute then runs
 * on the main thread, builds the POST request and queues it. The id is written back through
 * GCMHelper only in the success callback, after the server has answered.
 */
package com.weldaza.fma.util;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.server.api.json.FmaRequest;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Registers the device for push notifications: gets a registration id from Google Cloud
 * Messaging (unless a valid one is kept), then registers it with the studio-content server for
 * the current studio and client, and keeps it once the server took it.
 */
public class RegisterTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final String clientID;

    public RegisterTask(Context context, String clientID) {
        // It holds the application context rather than the one passed in, since the task can
        // outlive an activity that started it.
        this.context = context.getApplicationContext();
        this.clientID = clientID;
    }

    @Override
    protected String doInBackground(Void... params) {
        String registrationId = GCMHelper.getRegistrationId(context);
        // An empty string from GCMHelper means no usable id is kept. Only then does it ask GCM,
        // which blocks and so belongs here on the background thread.
        if (registrationId.isEmpty()) {
            try {
                registrationId = GoogleCloudMessaging.getInstance(context).register(ApplicationConstants.GCM_SENDER_ID);
            } catch (IOException e) {
                Timber.e(e, "GCM registration failed");
                return null;
            }
        }
        return registrationId;
    }

    @Override
    protected void onPostExecute(final String registrationId) {
        // A null id means GCM registration failed, so no server request is sent.
        if (registrationId == null) {
            return;
        }
        // The gym id is read once here into a final local, and getParams uses that captured value
        // whenever the request is sent.
        final String gymId = CredentialsManager.getInstance(context).getGymId();
        new FmaRequest<Boolean>(Request.Method.POST, FmaRequest.buildFullUri(UriBuilder.buildRelativeGCMRegisterDeviceUri()),
                new Response.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        Timber.d("Server registration complete");
                        GCMHelper.setRegistrationId(context, registrationId);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.d("Server registration fail: %1$s", error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("gymid", gymId);
                params.put("deviceid", registrationId);
                // A null client id leaves the clientid field out of the form body entirely.
                if (clientID != null) {
                    params.put("clientid", clientID);
                }
                return params;
            }

            @Override
            protected Boolean parseResponse(String jsonStr) {
                // Whatever body comes back is turned into TRUE, so success depends on the request
                // reaching this point, not on what the server wrote.
                return Boolean.TRUE;
            }
        }.execute();
    }
}
