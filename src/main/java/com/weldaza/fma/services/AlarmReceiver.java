/*
 * Turns alarm broadcasts scheduled by AlarmUtils into user notifications, with the intent action
 * choosing the path. A review alarm carries a JSON ReviewEvent under the "ReviewEvent" key and
 * shows a review notification. A geofence alarm carries a JSON Visit under EXTRA_VISIT_ALARM and
 * shows a new check-in notification.
 */
package com.weldaza.fma.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weldaza.fma.Application;
import com.weldaza.fma.geofence.NotificationFactory;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReviewEvent;
import com.galrelor.dexus.util.util.SafeGson;

import timber.log.Timber;

/**
 * A {@code BroadcastReceiver} implementation that receives alarm intents.
 * An alarm may trigger consideration of notifying the user about a checkin, a review, etc.
 */
public class AlarmReceiver extends BroadcastReceiver {
    public static final String ACTION_GEOFENCE_ALARM = Application.PACKAGE_NAME + ".GEOFENCE_ALARM";
    public static final String ACTION_REVIEW_NOTIFICATION_ALARM = Application.PACKAGE_NAME + ".REVIEW_NOTIFICATION_ALARM";
    public static final String EXTRA_VISIT_ALARM = "AlarmReceiver.VISIT";

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("Alarm received with Intent=%s", intent);
        Bundle extras = intent.getExtras();
        // An intent with no extras, an unknown action or a missing key is ignored, and nothing is
        // shown.
        if (extras != null) {

            if (ACTION_REVIEW_NOTIFICATION_ALARM.equals(intent.getAction())) {
                if (extras.containsKey("ReviewEvent")) {
                    // The key is the same literal that AlarmUtils.addReviewNotificationAlarm
                    // writes, so changing it on one side alone stops these notifications.
                    ReviewEvent reviewEvent = SafeGson.fromJson(extras.getString("ReviewEvent"), ReviewEvent.class);
                    NotificationFactory.showReviewNotification(context, reviewEvent);
                }

            } else if (ACTION_GEOFENCE_ALARM.equals(intent.getAction())) {
                if (extras.containsKey(EXTRA_VISIT_ALARM)) {
                    Visit visit = SafeGson.fromJson(extras.getString(EXTRA_VISIT_ALARM), Visit.class);
                    NotificationFactory.updateNotification(context, visit, NotificationFactory.NotificationType.NEW_CHECKIN);
                }

            }
        }

    }
}
