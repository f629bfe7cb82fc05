package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrelor.data.services.MBAuth;
import com.weldaza.fma.AppTest;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.views.fragments.ScheduleClasses;
import com.weldaza.fma.views.fragments.dialogs.QuickPickerDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1-5: choosing the studio and starting the app. */
public class StudioJobsTest extends AppTest {

    /** A fresh install: what an earlier test left in the app's memory goes too. */
    @Before
    public void freshInstall() {
        // Each test starts with no studio, session or singleton in memory left by the test before
        // it.
        restartProcess();
    }

    /** Job 2 (the start): the launcher loads the studios, the user picks one, the main screen opens on its default screen. */
    @Test
    public void freshInstallPicksAStudioAndOpensItsDefaultScreen() {
        MainNavigationActivity main = openMain(chooseStudio());
        assertTrue(shows(main.findViewById(R.id.toolbar), DOWNTOWN));
        assertTrue(shownFragment(main, R.id.fragment_content) instanceof ScheduleClasses);
    }

    /** Job 1: opening the app again goes straight to the stored studio, still logged in. */
    @Test
    public void reopeningTheAppRestoresTheStudioAndTheSession() {
        openMain(chooseStudio());
        logIn(JANE, JANE_PASSWORD);
        restartProcess();
        // The splash screen must go straight to the main screen, with the studio and the user
        // rebuilt from storage only.
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainNavigationActivity main = openMain(nextStartedActivity(MainNavigationActivity.class));
        View toolbar = main.findViewById(R.id.toolbar);
        assertTrue(shows(toolbar, DOWNTOWN) && shows(toolbar, JANE));
        assertTrue(shownFragment(main, R.id.fragment_content) instanceof ScheduleClasses);
    }

    /** Job 3: "Switch studio" in the action bar lists the studios, also a second time; picking one reloads the app for it. */
    @Test
    public void switchingStudioLoadsTheOtherStudio() {
        MainNavigationActivity main = openMain(chooseStudio());
        // Cancelling the first list and opening it again checks that the picker can be shown a
        // second time.
        openQuickPicker(main).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        row(openQuickPicker(main), RIVERSIDE).performClick();
        waitFor("the other studio", () -> shows(main.findViewById(R.id.toolbar), RIVERSIDE));
        assertEquals("480 River Road", credentials().getGymInfo().getContact().getAddress());
        assertTrue(shownFragment(main, R.id.fragment_content) instanceof ScheduleClasses);
    }

    /** Job 4: a starred studio is kept as a favourite and listed first, also after a restart. */
    @Test
    public void aStarredStudioIsListedFirstAfterARestart() {
        MainNavigationActivity main = openMain(chooseStudio());
        row(openQuickPicker(main), RIVERSIDE).findViewById(R.id.pickerStar).performClick();
        restartProcess();
        Robolectric.buildActivity(SplashActivity.class).setup();
        main = openMain(nextStartedActivity(MainNavigationActivity.class));
        View first = studioList(openQuickPicker(main)).getChildAt(0);
        assertEquals(RIVERSIDE, ((TextView) first.findViewById(R.id.pickerTitle)).getText().toString());
        assertTrue(((CheckBox) first.findViewById(R.id.pickerStar)).isChecked());
    }

    /** Job 5: the main screen shows the tutorial until the user is done with it, then never again. */
    @Test
    public void theTutorialShowsOnce() {
        Intent start = chooseStudio();
        openMain(start);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class,
                nextStartedActivity(TutorialActivity.class)).setup().get();
        tutorial.findViewById(R.id.tutorial_done).performClick();
        assertTrue(tutorial.isFinishing());
        openMain(start);
        shadowOf(Looper.getMainLooper()).idle();
        // nextStartedActivity took the first tutorial intent off the queue, so any intent here
        // would come from the second opening.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Forgets what the app holds in memory, as a new process does; what it stored stays. */
    private static void restartProcess() {
        // These field names must match the fields of CredentialsManager, the application and
        // MBAuth. ReflectionHelpers throws if a field is missing.
        ReflectionHelpers.setStaticField(CredentialsManager.class, "instance", null);
        ReflectionHelpers.setField(app(), "credentialsManager", null);
        ReflectionHelpers.setStaticField(MBAuth.class, "token", null);
        ReflectionHelpers.setStaticField(MBAuth.class, "user", null);
        // Clears the intents queued so far, so that a test only sees the activities started after
        // the restart.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Picks "Switch studio" in the action bar's menu and returns the studio list it opens. */
    private static QuickPickerDialogFragment openQuickPicker(MainNavigationActivity main) {
        chooseInActionBar(main, R.string.switch_studio);
        // This tag must be the one MainNavigationActivity shows the picker under, or this returns
        // null.
        return (QuickPickerDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("MainNavigationActivity.QUICK_PICKER_DIALOG");
    }

    /** The row of the studio list showing this studio. */
    private static View row(QuickPickerDialogFragment picker, String studio) {
        ViewGroup list = studioList(picker);
        // Only the rows the RecyclerView has bound are children, so a studio scrolled out of view
        // is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), studio)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No studio " + studio + " in the picker");
    }

    private static RecyclerView studioList(QuickPickerDialogFragment picker) {
        return (RecyclerView) find(picker.getDialog().getWindow().getDecorView(), RecyclerView.class);
    }
}
