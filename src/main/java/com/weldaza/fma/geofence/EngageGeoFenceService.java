package com.weldaza.fma.geofence;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.api.xml.AsyncGetClientScheduleRequest;
import com.weldaza.fma.server.api.xml.helpers.VisitsFilter;
import com.weldaza.fma.util.AlarmUtils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class EngageGeoFenceService extends IntentService {
    private static final int VISIT_MILLIS_BEFORE_STARTS = 7200000; //2hrs
    private AsyncGetClientScheduleRequest mGetClientScheduleRequest;

    public EngageGeoFenceService() {
        super(EngageGeoFenceService.class.getSimpleName());
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geoFenceEvent = GeofencingEvent.fromIntent(intent);
        if (geoFenceEvent.hasError()) {
            int errorCode = geoFenceEvent.getErrorCode();
            Timber.e("Location Services error: %d", errorCode);
        } else {
            // Get the transition type.
            int transitionType = geoFenceEvent.getGeofenceTransition();

            // Get the geofences that were triggered. A single event can trigger multiple geofences.
            List<Geofence> triggeringGeofences = geoFenceEvent.getTriggeringGeofences();

            if (Geofence.GEOFENCE_TRANSITION_ENTER == transitionType) {
                Timber.tag("GEOFENCE").d("Entering for geofences = " + triggeringGeofences);

                CredentialsManager credMgr = CredentialsManager.getInstance(this);

                if (!credMgr.isAnonymousUser()) {
                    final Date today = Calendar.getInstance().getTime();

                    mGetClientScheduleRequest = new AsyncGetClientScheduleRequest(today, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Timber.d("GetClientSchedule failed: %s", error.getMessage());
                        }
                    }, new Response.Listener<GetVisitsResponse>() {
                        @Override
                        public void onResponse(GetVisitsResponse response) {
                            if (!response.isSuccess() || response.getVisits().size() <= 0) return;

                            ArrayList<Visit> visits = new ArrayList<>(response.getVisits());
                            Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());

                            Date nowDateTime = Calendar.getInstance().getTime();
                            for (Visit visit : visits) {
                                if (VisitsFilter.isAppointment(visit)) continue;
                                Date visitDateTime = visit.getStartDateTime();
                                if ((visitDateTime.getTime() - nowDateTime.getTime()) <= VISIT_MILLIS_BEFORE_STARTS && (visit.getSignedIn() == null || !visit.getSignedIn())) {
                                    AlarmUtils.registerGeofenceAlarm(EngageGeoFenceService.this, visit);
                                }
                            }
                        }
                    });

                    mGetClientScheduleRequest.execute();
                }
            } else if (Geofence.GEOFENCE_TRANSITION_EXIT == transitionType) {
                // Exiting the location, de-register alarms
                Timber.tag("GEOFENCE").d("Exit the area");
                AlarmUtils.unregisterGeofenceAlarms(this);
            }
        }
    }

}
