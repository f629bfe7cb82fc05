/*
 * Drives one push message through the app as Robolectric runs it. An ordered RECEIVE broadcast
 * reaches the app's receiver, the notification it posts is read back from the shadow
 * NotificationManager, and its content intent is fired. The test then checks that this path goes
 * through the splash screen into the inbox tab. A studio is chosen before the push arrives.
 */
package com.weldaza.fma.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.weldaza.fma.AppTest;
import com.weldaza.fma.util.GCMHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.SplashActivity;
import com.weldaza.fma.views.fragments.NotificationFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 60: received push messages (job 59, the registration, is tested with the inbox it serves). */
public class PushJobsTest extends AppTest {

    /** Job 60: a received push is notified, sets the unread bubble and opens the inbox. */
    @Test
    public void receivedMessageIsNotifiedAndOpensTheInbox() throws Exception {
        chooseStudio();
        shadowOf(app()).grantPermissions("com.google.android.c2dm.permission.SEND");
        // The category set to the app's own package name directs the broadcast at this app.
        app().sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
                .putExtra("message", "Riverside is closed on Monday."), null);
        // Idling the main looper runs the receiver's queued work, so the notification exists
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // The receiver posts under one constant id. A second push with the same id would replace
        // this notification rather than add another.
        Notification shown = shadowOf(app().getSystemService(NotificationManager.class))
                .getNotification(GCMCustomBroadcastReceiver.NOTIFICATION_INTENT_ID);
        assertEquals("Riverside is closed on Monday.", shadowOf(shown).getContentText());
        // The bubble flag is read from GCMHelper's static state. This shows that handling the push
        // set it, not only that a notification was shown.
        assertTrue(GCMHelper.getNotificationBubble());

        // Sending the content intent only records a start of SplashActivity.
        shown.contentIntent.send();
        // Building that activity from the recorded intent runs its setup. The setup is what starts
        // MainNavigationActivity with the inbox fragment's class name in "tabIndex".
        Robolectric.buildActivity(SplashActivity.class, nextStartedActivity(SplashActivity.class)).setup();
        assertEquals(NotificationFragment.class.getName(),
                nextStartedActivity(MainNavigationActivity.class).getStringExtra("tabIndex"));
    }
}
