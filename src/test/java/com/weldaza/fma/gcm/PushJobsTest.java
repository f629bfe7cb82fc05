package com.weldaza.fma.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.weldaza.fma.AppTest;
import com.weldaza.fma.R;
import com.weldaza.fma.util.GCMHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.SplashActivity;
import com.weldaza.fma.views.fragments.NotificationFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 59-60: push registration and received push messages. */
public class PushJobsTest extends AppTest {

    /** Job 59: choosing a studio registers the device with GCM and with the server for that studio; the app keeps the id. */
    @Test
    public void choosingAStudioRegistersTheDeviceForItsMessages() {
        MainNavigationActivity main = openMain(chooseStudio("Lotus Riverside"));
        waitFor("the kept registration id", () -> !GCMHelper.getRegistrationId(app()).isEmpty());

        // The inbox asks with the kept id; the server answers only a device registered for the studio
        View content = main.findViewById(R.id.fragment_content);
        openFromDrawer(main, R.string.menu_notifications);
        waitFor("Riverside's message", () -> shows(content, "Riverside is closed on Monday for repairs."));
    }

    @Test
    public void receivedMessageIsNotifiedAndOpensTheInbox() throws Exception {
        chooseStudio();
        shadowOf(app()).grantPermissions("com.google.android.c2dm.permission.SEND");
        app().sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
                .putExtra("message", "Riverside is closed on Monday."), null);
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf(app().getSystemService(NotificationManager.class))
                .getNotification(GCMCustomBroadcastReceiver.NOTIFICATION_INTENT_ID);
        assertEquals("Riverside is closed on Monday.", shadowOf(shown).getContentText());
        assertTrue(GCMHelper.getNotificationBubble());

        shown.contentIntent.send();
        Robolectric.buildActivity(SplashActivity.class, nextStartedActivity(SplashActivity.class)).setup();
        assertEquals(NotificationFragment.class.getName(),
                nextStartedActivity(MainNavigationActivity.class).getStringExtra("tabIndex"));
    }
}
