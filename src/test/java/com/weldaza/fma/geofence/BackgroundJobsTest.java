/*
 * Exercises location-driven background work against the app in Robolectric. It covers geofence
 * registration on login, the check-in offer scheduled on entering the studio and dropped on
 * leaving, and the review reminder that booking a class schedules. Each test chooses a studio and
 * logs a user in first. Time-dependent steps are advanced by firing alarms from the shadow
 * AlarmManager and idling the main looper, not by real waiting. geofence() hands a transition
 * straight to EngageGeoFenceService.
 */
package com.weldaza.fma.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import com.galrelor.dexus.util.util.SafeGson;
import com.google.android.gms.location.Geofence;
import com.weldaza.fma.AppTest;
import com.weldaza.fma.R;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.views.ReviewEvent;
import com.weldaza.fma.server.api.xml.AsyncGetClientScheduleRequest;
import com.weldaza.fma.views.AuthenticationActivity;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.SplashActivity;
import com.weldaza.fma.views.fragments.ProfileMyAttendanceFragment;
import com.weldaza.fma.views.fragments.ScheduleClassDetail;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs 61-63: studio geofences, the quick check-in near the studio, the "rate your class" reminder. */
public class BackgroundJobsTest extends AppTest {

    @Test
    public void loggingInRegistersTheStudioGeofences() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainNavigationActivity main = openMain(chooseStudio());
        openFromDrawer(main, R.string.menu_login);
        Intent login = nextStartedActivity(AuthenticationActivity.class);
        logIn(JANE, JANE_PASSWORD);
        // The main screen gets the login's RESULT_OK here, as it would when AuthenticationActivity
        // finishes. The register broadcast is then looked for among everything the app sent.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());

        Intent register = null;
        // The loop keeps the last matching broadcast, so if several register broadcasts were sent,
        // the latest one is checked.
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            if (GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER.equals(sent.getAction())) register = sent;
        }
        assertNotNull("the register broadcast", register);
        // Exactly one receiver may match, so the register action is handled once.
        List<BroadcastReceiver> receivers = shadowOf(app()).getReceiversForIntent(register);
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof GeofenceRegistrationReceiver);
    }

    @Test
    public void nearTheStudioTheClientChecksInFromTheNotification() throws Exception {
        chooseStudio();
        logIn(OMAR, OMAR_PASSWORD);
        geofence(Geofence.GEOFENCE_TRANSITION_ENTER);
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        // handleIntent may return before the alarm is set, so the test polls for the alarm instead
        // of asserting at once.
        waitFor("the check-in alarm", () -> alarms.peekNextScheduledAlarm() != null);
        // Firing the alarm sends its PendingIntent. Idling the looper afterwards runs whatever
        // posts the offer.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        // Taking the first notification relies on the offer being the only one posted at this
        // point.
        Notification offer = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(String.valueOf(shadowOf(offer).getBigText()).contains("Express Stretch"));
        // The first action of the offer is the check-in. The test treats the notification being
        // cleared as the sign that the check-in finished.
        offer.actions[0].actionIntent.send();
        waitFor("the check-in", () -> shadowOf(notifications).getAllNotifications().isEmpty());

        // The one-slot array lets the lambda hand the response out, since a lambda may only
        // capture effectively final locals.
        GetVisitsResponse[] schedule = new GetVisitsResponse[1];
        // Throwing from the error listener surfaces a failed request as an assertion error instead
        // of leaving waitFor to time out.
        new AsyncGetClientScheduleRequest(new Date(), error -> { throw new AssertionError(error); },
                response -> schedule[0] = response).execute();
        waitFor("Omar's schedule", () -> schedule[0] != null);
        // Fetching the schedule again proves the visit was signed in on the server, not just that
        // the notification went away.
        assertTrue(schedule[0].getVisits().get(0).getSignedIn());
    }

    @Test
    public void leavingTheStudioDropsTheCheckInAlarm() {
        chooseStudio();
        logIn(OMAR, OMAR_PASSWORD);
        geofence(Geofence.GEOFENCE_TRANSITION_ENTER);
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        waitFor("the check-in alarm", () -> alarms.peekNextScheduledAlarm() != null);
        geofence(Geofence.GEOFENCE_TRANSITION_EXIT);
        // After the exit transition, no alarm is left pending.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void bookingAClassRemindsToRateItAfterwards() throws Exception {
        Intent start = chooseStudio();
        logIn(JANE, JANE_PASSWORD);
        MainNavigationActivity main = openMain(start);
        tapRow(main, "Express Stretch");
        waitFor("the class detail", () -> shownFragment(main, R.id.fragment_content) instanceof ScheduleClassDetail);
        main.findViewById(R.id.class_button).performClick();
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        // Booking is asynchronous, so the test polls until the reminder alarm exists.
        waitFor("the review reminder", () -> alarms.peekNextScheduledAlarm() != null);

        ShadowAlarmManager.ScheduledAlarm reminder = alarms.peekNextScheduledAlarm();
        // The ReviewEvent travels as JSON in the alarm's saved intent. Decoding it gives the end
        // time that the trigger time is checked against.
        ReviewEvent event = SafeGson.fromJson(shadowOf(reminder.operation).getSavedIntent().getStringExtra("ReviewEvent"), ReviewEvent.class);
        // RTC_WAKEUP means the trigger time is wall-clock milliseconds and the alarm wakes the
        // device.
        assertEquals(AlarmManager.RTC_WAKEUP, reminder.type);
        // The reminder is due five minutes after the class ends: 5 * 60 * 1000 = 300000 ms added
        // to the event's end time.
        assertEquals(event.getEndTime().getTime() + 5 * 60 * 1000, reminder.triggerAtTime);
        alarms.fireAlarm(reminder);
        shadowOf(Looper.getMainLooper()).idle();

        // The notification id is looked up with the decoded event's hashCode, so this relies on
        // the decoded copy hashing the same as the event the app posted for.
        Notification rate = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(event.hashCode());
        assertTrue(String.valueOf(shadowOf(rate).getContentText()).contains(app().getSelectedGym().getName()));
        // Clearing earlier starts means the next SplashActivity found is the one this notification
        // caused.
        shadowOf(app()).clearNextStartedActivities();
        rate.contentIntent.send();
        Robolectric.buildActivity(SplashActivity.class, nextStartedActivity(SplashActivity.class)).setup();
        assertEquals(ProfileMyAttendanceFragment.class.getName(),
                nextStartedActivity(MainNavigationActivity.class).getStringExtra("tabIndex"));
    }

    /** Location services report a transition of the studio's geofence to the app's geofence service. */
    private static void geofence(int transition) {
        // The transition is put under the extra key location services use for geofence
        // transitions.
        Intent event = new Intent(app(), EngageGeoFenceService.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition);
        // handleIntent runs the service's intent handling synchronously on the test thread.
        Robolectric.buildIntentService(EngageGeoFenceService.class, event).create().handleIntent();
    }
}
