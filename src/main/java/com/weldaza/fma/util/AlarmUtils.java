/*
 * Schedules and cancels the alarms that AlarmReceiver turns into notifications. Review alarms are
 * set on a background thread for five minutes after a class or appointment ends. They are
 * cancelled by rebuilding an equal PendingIntent from the same arguments. Geofence alarms fire
 * shortly before a visit starts. Their request codes are kept in the default SharedPreferences so
 * that unregisterGeofenceAlarms can later cancel them and clear the list.
 */
package com.weldaza.fma.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.geofence.NotificationFactory;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReviewEvent;
import com.weldaza.fma.services.AlarmReceiver;
import com.galrelor.data.services.MBAuth;
import com.galrelor.dexus.util.util.SafeGson;
import com.galrelor.domain.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import timber.log.Timber;

public class AlarmUtils {
    /**
     * Minutes before the visit start that a check-in alarm fires when the gym settings give no
     * self-check-in value.
     */
    public static final int DEFAULT_GEOFENCE_TIME_ALLOWANCE = 10;

    //How many minutes after the end of a class/appointment that the user should be notified.
    public static final int REVIEW_NOTIFICATION_DELAY_MINUTES = 5;

    //Ids for the alarms
    public static final int ALARM_END_ID = 10;
    /**
     * Added to Visit.hashCode() to form the geofence request code. The sum may wrap on int
     * overflow but stays the same for the same hash.
     */
    public static final int ALARM_START_ID = 11;
    /**
     * SharedPreferences key holding the list of geofence request codes, stored as the string that
     * ObjectSerializer produces.
     */
    private static final String SAVED_ALARM_IDS = "GeofenceAlarmReceiver.SAVED_ALARM_IDS";

    /**
     * Scheme of the data URI that sets review intents apart. PendingIntent matching compares
     * action, data and component but ignores extras, so the URI is the per-event part that
     * matching sees.
     */
    private static final String REVIEW_ALARM_SCHEME = "reviewalarm";

    public static void addClassReviewNotificationAlarm(final Context context, final int eventId, final int masterLocationId, final String locationName, final Date visitEndTime) {
        addReviewNotificationAlarm(context, ReviewEvent.ReviewEventType.CLASS, eventId, masterLocationId, locationName, visitEndTime);
    }

    public static void addAppointmentReviewNotificationAlarm(final Context context, final int eventId, final int masterLocationId, final String locationName, final Date visitEndTime) {
        addReviewNotificationAlarm(context, ReviewEvent.ReviewEventType.APPOINTMENT, eventId, masterLocationId, locationName, visitEndTime);
    }

    /**
     * Does nothing when no user is signed in, because the ReviewEvent needs the user's id. The
     * user is read on the calling thread and captured by the worker thread, which builds the
     * intent and sets the alarm, so this method returns before the alarm exists.
     */
    public static void addReviewNotificationAlarm(final Context context, final ReviewEvent.ReviewEventType eventType, final int eventId, final int masterLocationId, final String locationName, final Date visitEndTime) {
        final User user = MBAuth.getUser();
        if (user != null) {
            //Set the alarm on a separate thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    final Intent intent = new Intent(context, AlarmReceiver.class)
                            .setAction(AlarmReceiver.ACTION_REVIEW_NOTIFICATION_ALARM);
                    final Bundle extras = new Bundle();
                    final ReviewEvent reviewEvent = new ReviewEvent(eventId, user.getId(), masterLocationId, locationName, visitEndTime, eventType);
                    extras.putString("ReviewEvent", SafeGson.toJson(reviewEvent));
                    intent.putExtras(extras);
                    // The authority is the ReviewEvent hash code, and that same value is the
                    // request code below. cancelReviewNotificationAlarm rebuilds both from the
                    // same arguments, so a cancel only matches when ReviewEvent.hashCode() gives
                    // the same value for those arguments.
                    intent.setData(new Uri.Builder().scheme(REVIEW_ALARM_SCHEME).authority(Integer.toString(reviewEvent.hashCode())).build());

                    //Notify a few minutes after the visit ends
                    final Calendar notificationAlarm = Calendar.getInstance();
                    notificationAlarm.setTime(visitEndTime);
                    // Example: a visit ending at 10:00 gives an alarm at 10:05.
                    notificationAlarm.add(Calendar.MINUTE, REVIEW_NOTIFICATION_DELAY_MINUTES);

                    // With FLAG_UPDATE_CURRENT, registering the same event again updates the
                    // existing PendingIntent's extras with the newest JSON rather than making a
                    // second one. RTC_WAKEUP wakes the device at the trigger time.
                    final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reviewEvent.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, notificationAlarm.getTimeInMillis(), pendingIntent);
                }
            }).start();
        }
    }

    public static void cancelReviewClassNotificationAlarm(final Context context, final int eventId, final int masterLocationId, final String locationName, final Date visitEndTime) {
        cancelReviewNotificationAlarm(context, ReviewEvent.ReviewEventType.CLASS, eventId, masterLocationId, locationName, visitEndTime);
    }

    public static void cancelReviewAppointmentNotificationAlarm(final Context context, final int eventId, final int masterLocationId, final String locationName, final Date visitEndTime) {
        cancelReviewNotificationAlarm(context, ReviewEvent.ReviewEventType.APPOINTMENT, eventId, masterLocationId, locationName, visitEndTime);
    }

    /**
     * Mirrors addReviewNotificationAlarm but leaves out the extras, because matching ignores
     * extras. The same action, data URI and request code are enough to find the alarm. Does
     * nothing when no user is signed in.
     */
    public static void cancelReviewNotificationAlarm(final Context context, final ReviewEvent.ReviewEventType eventType, final int eventId, final int masterLocationId, final String locationName, final Date visitEndTime) {
        final User user = MBAuth.getUser();
        if(user != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //Cancel this alarm.

                    final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    final Intent intent = new Intent(context, AlarmReceiver.class)
                            .setAction(AlarmReceiver.ACTION_REVIEW_NOTIFICATION_ALARM);
                    final ReviewEvent reviewEvent = new ReviewEvent(eventId, user.getId(), masterLocationId, locationName, visitEndTime, eventType);
                    intent.setData(new Uri.Builder().scheme(REVIEW_ALARM_SCHEME).authority(Integer.toString(reviewEvent.hashCode())).build());
                    final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reviewEvent.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.cancel(pendingIntent);
                }
            }).start();
        }
    }

    /**
     * Creates an alarm that fires shortly before the visit starts, allowing the user to check in.
     */
    public static void registerGeofenceAlarm(final Context context, final Visit visit) {
        final CredentialsManager credMgr = CredentialsManager.getInstance(context);

        // The gym's self-check-in setting replaces the default only when the gym info, its
        // settings and the value are all non-null.
        int geofenceTimeAllowance = DEFAULT_GEOFENCE_TIME_ALLOWANCE;
        if (credMgr.getGymInfo() != null && credMgr.getGymInfo().getSettings() != null) {
            final Integer time = credMgr.getGymInfo().getSettings().getSelfCheckinAlarmMin();
            if(time != null){
                geofenceTimeAllowance = time;
            }
        }
        final Calendar calendar = Calendar.getInstance();
        final Calendar visitCalendar = Calendar.getInstance();
        visitCalendar.setTime(visit.getStartDateTime());

        // Only register if the visit hasn't started yet and its time is known
        if (!calendar.after(visitCalendar) && !visit.isVisitTimeTBD()) {
            // if the allowance is longer than the time left until the visit starts, shorten it to the time left
            long millisUntilStart = ((visitCalendar.getTimeInMillis() - calendar.getTimeInMillis()));
            // Example with a 10-minute allowance: a visit 30 minutes away keeps min = 10. A visit
            // 6.5 minutes away gives 390000 ms < 600000 ms, so min = 390000 / 60000 = 6, since
            // integer division truncates. A visit starting now gives min = 0.
            int min = geofenceTimeAllowance;
            if (millisUntilStart < min * 60 * 1000) {
                min = (int) (millisUntilStart / (1000 * 60));
            }
            Timber.d("Geofence Alarm setting alarm before %1$d minutes", min);
            // Set alarm the allowance before the visit start time
            visitCalendar.add(Calendar.MINUTE, -min);
            // Zeroing seconds and milliseconds moves the trigger to the start of its minute, so it
            // can fire up to just under a minute earlier than exactly min minutes before the
            // start.
            visitCalendar.set(Calendar.SECOND, 0);
            visitCalendar.set(Calendar.MILLISECOND, 0);

            // The intent sets only the action, not a component, so it reaches receivers registered
            // for ACTION_GEOFENCE_ALARM. The visit travels as JSON for AlarmReceiver to parse
            // back.
            final Intent geofenceAlarmIntent = new Intent(AlarmReceiver.ACTION_GEOFENCE_ALARM);
            geofenceAlarmIntent.putExtra(AlarmReceiver.EXTRA_VISIT_ALARM, SafeGson.toJson(visit));

            // This request code must be reproducible from the saved list, because
            // unregisterGeofenceAlarm matches on the action and this code alone.
            int alarmID = visit.hashCode() + ALARM_START_ID;

            final PendingIntent localPendingIntent = PendingIntent.getBroadcast(
                    context, alarmID, geofenceAlarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            ArrayList<Integer> alarmIDs = loadGeofenceAlarmIDs(context);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake a sleeping device, so the alarm is delivered when the device next
            // wakes. Registering the same visit again replaces the pending alarm but appends its
            // id to the saved list a second time.
            alarmManager.set(AlarmManager.RTC, visitCalendar.getTimeInMillis(), localPendingIntent);
            alarmIDs.add(alarmID);
            saveGeofenceAlarmIDs(context, alarmIDs);
            Timber.d("Geofence Alarm (%1$d) registered for %2$s", alarmID, visitCalendar);
        }

    }

    /**
     * Cancels each geofence alarm whose id was saved, then clears the stored list and removes
     * notifications through NotificationFactory. An alarm whose id is not in the list is not
     * reached.
     */
    public static void unregisterGeofenceAlarms(Context context) {
        // unregister the alarm
        ArrayList<Integer> alarmIDs = loadGeofenceAlarmIDs(context);
        for (Integer alarmID : alarmIDs) {
            unregisterGeofenceAlarm(context,alarmID);
        }
        // Overwrites the saved list; loadGeofenceAlarmIDs gives an empty list when the stored
        // value is null or fails to deserialize.
        saveGeofenceAlarmIDs(context,null);
        // remove associated notifications
        NotificationFactory.cancelAllNotification(context);
    }

    /**
     * Extras are ignored when PendingIntents are matched, so a bare intent with the same action
     * and the saved request code identifies the scheduled alarm.
     */
    private static void unregisterGeofenceAlarm(Context context, Integer alarmID) {
        final PendingIntent localPendingIntent = PendingIntent.getBroadcast(
                context, alarmID, new Intent(AlarmReceiver.ACTION_GEOFENCE_ALARM),
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(localPendingIntent);

    }

    /**
     * Never returns null. A missing key, a failed deserialization (which is logged) or a null
     * result all give a new empty list, so callers can add to it directly.
     */
    private static ArrayList<Integer> loadGeofenceAlarmIDs(Context context) {
        final String alarmListString = PreferenceManager.getDefaultSharedPreferences(context).getString(AlarmUtils.SAVED_ALARM_IDS, null);
        ArrayList<Integer> alarmIDs = null;
        if (alarmListString != null) {
            try {
                alarmIDs = (ArrayList<Integer>) ObjectSerializer.deserialize(alarmListString);
            } catch (Exception e) {
                Timber.e(e, "Error while trying to load alarmListString data from preferences");
            }
        }
        if (alarmIDs == null) {
            alarmIDs = new ArrayList<>();
        }
        return alarmIDs;
    }

    /**
     * If serialization throws, the error is logged and null is written under the key, which
     * loadGeofenceAlarmIDs reads as an empty list. apply() writes asynchronously.
     */
    private static void saveGeofenceAlarmIDs(final Context context, final ArrayList<Integer> alarmIDs) {
        final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preference.edit();
        String alarmListString = null;
        try {
            alarmListString = ObjectSerializer.serialize(alarmIDs);
        } catch (Exception e) {
            Timber.e(e, "Error while trying to save locationSettings data");
        }
        editor.putString(AlarmUtils.SAVED_ALARM_IDS, alarmListString);
        editor.apply();
    }
}
