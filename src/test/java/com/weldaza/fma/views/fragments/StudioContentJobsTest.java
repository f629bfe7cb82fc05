package com.weldaza.fma.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.weldaza.fma.AppTest;
import com.weldaza.fma.R;
import com.weldaza.fma.model.GCMMessage;
import com.weldaza.fma.server.api.json.GetAndroidMessagesRequest;
import com.weldaza.fma.util.GCMHelper;
import com.weldaza.fma.views.MainNavigationActivity;

import org.junit.Test;

import java.time.Duration;

/** Jobs 54-59: the studio's contact, promos, web tabs, push registration and messages, and the app settings. */
public class StudioContentJobsTest extends AppTest {

    /** Job 54: Contact shows the studio's address, hours and links; tapping its phone offers to dial it. */
    @Test
    public void contactShowsTheStudioAndDialsItsPhone() {
        MainNavigationActivity main = openMain(chooseStudio());
        View content = main.findViewById(R.id.fragment_content);
        openFromDrawer(main, "Contact");
        waitFor("the contact", () -> shows(content, "12 Main Street") && shows(content, "FAQ"));
        assertTrue(shows(content, "6:30 AM - 9:00 PM"));
        // The number is the one the contact screen shows in "Call 5415550101".
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5415550101"));
        // Without a matching activity the dial intent does not resolve.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(dial, new ResolveInfo());
        // This clears any earlier started activity, so the next one comes from the tap.
        shadowOf(app()).clearNextStartedActivities();
        find(content, TextView.class, "Call 5415550101").performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        // The dial intent arrives wrapped in a chooser; filterEquals compares action, data, type,
        // class and categories.
        assertTrue(dial.filterEquals((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)));
    }

    /** Job 55: a promo group lists its promos, each with its image; tapping a promo opens its link. */
    @Test
    public void aPromoOpensItsLink() {
        MainNavigationActivity main = openMain(chooseStudio());
        View content = main.findViewById(R.id.fragment_content);
        openFromDrawer(main, "What's hot");
        waitFor("the promos", () -> shows(content, "New student week"));
        ImageView image = (ImageView) content.findViewById(R.id.promo_image);
        // The image is asked for once a frame lays the promo out, and handed over after a delay: the clock moves.
        waitFor("the promo's image", () -> {
            // The clock moves 20 ms on each try, so the delayed image can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return image.getDrawable() instanceof BitmapDrawable;
        });
        image.performClick();
        assertEquals("https://www.example.com/lotus/new-student", shownUrl(main));
    }

    /** Job 56: a web tab of the studio opens its page in the app, and in the phone's browser on request. */
    @Test
    public void aWebTabShowsItsPageAndOpensItOutside() {
        MainNavigationActivity main = openMain(chooseStudio());
        openFromDrawer(main, "Timetable");
        String page = "https://www.example.com/lotus/timetable";
        assertEquals(page, shownUrl(main));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
        // The intent is made to resolve, so the browser can be started.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
        shadowOf(app()).clearNextStartedActivities();
        main.getActionBarCustomView().findViewById(R.id.schedule_share).performClick();
        assertTrue(view.filterEquals(shadowOf(app()).getNextStartedActivity()));
    }

    /**
     * Jobs 59 and 57: choosing a studio registers the device for its messages; the inbox lists them, newest first, and
     * clears the unread bubble.
     */
    @Test
    public void theInboxListsTheStudiosMessagesAndClearsTheBubble() {
        MainNavigationActivity main = openMain(chooseStudio(DOWNTOWN));
        // The registration has to be finished, or it could still reset state after the bubble is
        // set.
        waitFor("the push registration", () -> !GCMHelper.getRegistrationId(app()).isEmpty());
        // The bubble is set, so the test can see that opening the inbox clears it.
        GCMHelper.setNotificationBubble(true);
        View content = main.findViewById(R.id.fragment_content);
        openFromDrawer(main, R.string.menu_notifications);
        waitFor("the messages", () -> shows(content, "Welcome to Lotus Downtown!"));

        ListView inbox = (ListView) content.findViewById(android.R.id.list);
        // Position 0 holds the newest message.
        assertEquals("The handstand workshop opens on Sunday.", ((GCMMessage) inbox.getItemAtPosition(0)).getText());
        // Footer rows are counted by the adapter, so they are taken off: 3 messages.
        assertEquals(3, inbox.getAdapter().getCount() - inbox.getFooterViewsCount());
        assertFalse(GCMHelper.getNotificationBubble());
    }

    /** Job 58: switching push notifications off in Settings unregisters the device from the studio's messages. */
    @Test
    public void switchingPushOffUnregistersTheDevice() {
        MainNavigationActivity main = openMain(chooseStudio());
        waitFor("the push registration", () -> !GCMHelper.getRegistrationId(app()).isEmpty());
        // The ID is kept, because switching push off clears the stored one.
        String device = GCMHelper.getRegistrationId(app());
        openFromDrawer(main, R.string.menu_settings);
        // This lets the settings list be built before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Taps the "Push notifications" switch, as the user does
        ListView settings = (ListView) find(main.findViewById(R.id.settings_container), ListView.class);
        for (int i = 0; i < settings.getChildCount(); i++) {
            if (shows(settings.getChildAt(i), main.getString(R.string.preference_title_notification))) {
                settings.performItemClick(settings.getChildAt(i), i, settings.getItemIdAtPosition(i));
            }
        }
        waitFor("the unregistration", () -> GCMHelper.getRegistrationId(app()).isEmpty());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app())
                .getBoolean(main.getString(R.string.preference_key_notification), true));

        // The server no longer gives the device the studio's messages
        VolleyError[] refused = new VolleyError[1];
        // This asks for messages with the old device ID; only the error callback counts.
        new GetAndroidMessagesRequest(credentials().getGymId(), device, 0, answer -> {}, error -> refused[0] = error).execute();
        waitFor("the server's refusal", () -> refused[0] != null);
    }

    /** The page the browser screen shown now has loaded. */
    private static String shownUrl(MainNavigationActivity main) {
        // This runs pending work, so the page load has been handed to the WebView.
        shadowOf(Looper.getMainLooper()).idle();
        BrowserFragment browser = (BrowserFragment) shownFragment(main, R.id.fragment_content);
        return shadowOf((WebView) browser.getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
