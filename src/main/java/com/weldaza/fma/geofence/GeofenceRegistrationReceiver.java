package com.weldaza.fma.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.server.api.xml.AsyncGetLocationsRequest;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class GeofenceRegistrationReceiver extends BroadcastReceiver {
    public static final String ACTION_GEOFENCE_REGISTER = Application.PACKAGE_NAME + ".GEOFENCE_REGISTER";
    private AsyncGetLocationsRequest mAsyncGetLocationsRequest;

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.tag("GEOFENCE").d("Received Registration intent! " + intent);
        int hasFineLocationPermission = ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasFineLocationPermission == PackageManager.PERMISSION_GRANTED) {
            Timber.tag("GEOFENCE").d("Permissions are granted for Location!");
            final CredentialsManager credentialsManager =
                    CredentialsManager.getInstance(context.getApplicationContext());
            if (!credentialsManager.isAnonymousUser()
                    && credentialsManager.getGymCredentials() != null) {
                List<Location> locations = credentialsManager.getLocations();
                if (locations != null && locations.size() != 0) {
                    registerGeofence(context, locations);
                } else {
                    getLocationsFromServer(context, credentialsManager);
                }
            }
        }
    }

    public void registerGeofence(final Context context, final List<Location> locations) {
        final CredentialsManager credMgr = CredentialsManager.getInstance(context);
        if (credMgr.isGeofenceEnabled()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EngageGeoFence geoFence = EngageGeoFence.getInstance(context);
                    geoFence.removeGeofenceAndWait();
                    geoFence.subscribeLocations(locations);
                }
            }).start();
        }
    }

    public void getLocationsFromServer(final Context context,
                                       final CredentialsManager credentialsManager) {
        if (mAsyncGetLocationsRequest != null) {
            mAsyncGetLocationsRequest.cancel();
        }
        mAsyncGetLocationsRequest =
                new AsyncGetLocationsRequest(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mAsyncGetLocationsRequest = null;
                    }
                }, new Response.Listener<GetLocationsResponse>() {
                    @Override
                    public void onResponse(GetLocationsResponse response) {
                        mAsyncGetLocationsRequest = null;
                        // If the response has no locations, default the list of locations to an empty list
                        ArrayList<Location> locations = new ArrayList<>();
                        if (response.getLocations() != null) {
                            locations.addAll(response.getLocations());
                        }
                        credentialsManager.setLocations(locations);
                        registerGeofence(context, locations);
                    }
                });
        mAsyncGetLocationsRequest.execute();
    }
}
