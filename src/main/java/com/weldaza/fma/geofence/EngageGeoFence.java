package com.weldaza.fma.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Location;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class EngageGeoFence implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {
    public static final int PERMISSIONS_REQUEST_GEOFENCE = 171;
    private static final float STUDIO_PROXIMITY_RADIUS_METERS = 50.0f;
    private static final int REQUEST_CODE_GEO_FENCE_SERVICE = 170;
    private static EngageGeoFence instance;
    private static GoogleApiClient mGoogleApiClient;
    private List<Geofence> mGeofenceList;
    private PendingIntent pendingIntent;
    private Context mContext;

    private EngageGeoFence(Context appCtx) {
        mContext = appCtx;

        mGoogleApiClient = new GoogleApiClient.Builder(appCtx)
                .addApiIfAvailable(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
    }

    public static EngageGeoFence getInstance(Context context) {
        if (instance == null) {
            instance = new EngageGeoFence(context);
        }
        instance.mContext = context;
        return instance;
    }


    public void subscribeLocations(List<Location> locations) {
        if (isGooglePlayServicesAvailable()) {
            mGeofenceList = new ArrayList<>();
            setupGeoFences(locations);
            if (!mGeofenceList.isEmpty() && !mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            } else if (!mGeofenceList.isEmpty()) {
                onConnected(null);
            }
        }
    }

    private void setupGeoFences(List<Location> locations) {
        for (Location location : locations) {
            if (location.getLatitude() != null && location.getLongitude() != null) {
                mGeofenceList.add(getGeofenceFromLocation(location));
            }
        }
    }

    public Geofence getGeofenceFromLocation(Location location) {
        CredentialsManager credMgr = CredentialsManager.getInstance(mContext);
        float geofenceRadius = STUDIO_PROXIMITY_RADIUS_METERS;

        if (credMgr.getGymInfo() != null && credMgr.getGymInfo().getSettings() != null) {
            Integer radius = credMgr.getGymInfo().getSettings().getSelfCheckinRadius();
            if (radius != null) {
                geofenceRadius = credMgr.getGymInfo().getSettings().getSelfCheckinRadius();
            }
        }
        return new Geofence.Builder().setRequestId(getLocationIdentifier(location))
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                        Geofence.GEOFENCE_TRANSITION_EXIT)
                .setCircularRegion(location.getLatitude(), location.getLongitude(), geofenceRadius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).build();
    }

    public String getLocationIdentifier(Location location) {
        Integer locationID = location.getId();
        Integer siteID = location.getSiteId();
        return String.format(Locale.US, "%1$d-%2$d", locationID.intValue(), siteID.intValue());
    }


    public void removeGeofence() {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, getGeofencePendingIntent()).
                    setResultCallback(this);
        }
    }

    public void removeGeofenceAndWait() {
        synchronized (mGoogleApiClient) {
            try {
                //need to kick off removal before calling wait, otherwise nothing will happen
                removeGeofence();
                mGoogleApiClient.wait(5000);
            } catch (InterruptedException e) {
                Timber.e(e, "Error waiting for thread");
            }
        }
    }

    private PendingIntent getGeofencePendingIntent() {
        if (pendingIntent != null) return pendingIntent;
        Intent intent = new Intent(mContext, EngageGeoFenceService.class);
        pendingIntent = PendingIntent.getService(mContext, REQUEST_CODE_GEO_FENCE_SERVICE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            PendingResult<Status> res = LocationServices.GeofencingApi.addGeofences(
                    mGoogleApiClient,
                    mGeofenceList,
                    getGeofencePendingIntent()
            );
            Timber.tag("GEOFENCE").d("onConnected " + res);
        } else {
            Timber.tag("GEOFENCE").d("Location Permissions not granted!");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Timber.tag("GEOFENCE").d("onConnectionSuspended " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Timber.tag("GEOFENCE").d("onConnectionFailed " + connectionResult);
    }

    @Override
    public void onResult(Status status) {
        Timber.tag("GEOFENCE").d("onResult " + status);
        mGoogleApiClient.disconnect();
    }

    private boolean isGooglePlayServicesAvailable() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        return (resultCode == ConnectionResult.SUCCESS);
    }
}
