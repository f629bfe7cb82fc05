/*
 * Robolectric tests that log a user in at the chosen studio, open the drawer's Perkville item and
 * drive the loyalty screens by tapping views and answering alert dialogs. Each test starts through
 * openPerkville, which logs in, opens the main screen, waits for the schedule to load, then taps
 * Perkville and returns once either the points screen or the join screen is up. A test that needs
 * to know which of the two it got waits again for that one. Actions end in answerDialog, which
 * polls for the newest alert dialog whose message contains a given text, presses a button and
 * drains the main looper so the next step sees the result. redeem chains the redeem button, the
 * perk row, the redeem button and the confirmation.
 */
package com.weldaza.fma.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weldaza.fma.AppTest;
import com.weldaza.fma.R;
import com.weldaza.fma.views.MainNavigationActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 48-53: the Perkville loyalty screens of the drawer's "Perkville" item. */
public class PerkvilleJobsTest extends AppTest {

    @Test
    public void showsPointsAndNextPerk() {
        MainNavigationActivity main = openPerkville(JANE, JANE_PASSWORD);
        View root = content(main);
        // The balance is compared as text; redeemsPointsForAVoucher expects this 320 to fall to
        // 170 after a Free smoothie, a drop of 150.
        assertEquals("320", ((TextView) root.findViewById(R.id.pkv_points)).getText().toString());
        assertTrue(shows(root, "Jane Miller"));
        assertTrue(shows(root, main.getString(R.string.pkv_enough_to_redeem)));
        assertTrue(root.findViewById(R.id.redeem).isShown());
    }

    @Test
    public void nonCustomerJoinsPerkville() {
        MainNavigationActivity main = openPerkville(OMAR, OMAR_PASSWORD);
        View root = content(main);
        // openPerkville also returns on the points screen, so this wait is what proves Omar gets
        // the join screen.
        waitFor("the join screen", () -> shownFragment(main, R.id.fragment_content) instanceof PerkvilleSubscribeFragment);
        assertTrue(shows(root, OMAR));
        root.findViewById(R.id.send_email).performClick();
        answerDialog(main.getString(R.string.pkv_subscription_success), DialogInterface.BUTTON_NEUTRAL);

        // Reopening the item after the join must now reach the points screen with Omar's name,
        // which shows the join took effect.
        openFromDrawer(main, R.string.menu_perkville);
        waitFor("Omar's Perkville points", () -> shows(content(main), "Omar Nasser"));
    }

    /** Job 49: a member leaves the app from the join screen before its answer comes, and the answer is dropped. */
    @Test
    public void leavingTheJoinScreenBeforeItsAnswerIsSafe() {
        MainNavigationActivity main = openPerkville(OMAR, OMAR_PASSWORD);
        waitFor("the join screen", () -> shownFragment(main, R.id.fragment_content) instanceof PerkvilleSubscribeFragment);
        main.findViewById(R.id.send_email).performClick();
        main.onBackPressed();
        main.onBackPressed();
        // The two back presses must leave the activity finishing before its lifecycle is ended by
        // hand below.
        assertTrue(main.isFinishing());
        // the system then stops and destroys the finished screen
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnStop(main);
        system.callActivityOnDestroy(main);
        // The join request is still pending when the activity is destroyed; the test passes only
        // if its answer arrives and the progress state clears without an exception.
        waitFor("the answer", () -> noProgress(main));
    }

    /** Jobs 49, 51, 52 and 53 for a Connect user who has no client at the studio. */
    @Test
    public void aUserWithoutAClientJoinsRedeemsAndRefersAFriend() {
        Intent start = chooseStudio();
        logInUser("nora.quinn@example.com", "Lotus-2027");
        MainNavigationActivity main = openPerkville(start);
        waitFor("the join screen", () -> shownFragment(main, R.id.fragment_content) instanceof PerkvilleSubscribeFragment);
        main.findViewById(R.id.send_email).performClick();
        answerDialog(main.getString(R.string.pkv_subscription_success), DialogInterface.BUTTON_NEUTRAL);

        openFromDrawer(main, R.string.menu_perkville);
        waitFor("Nora's Perkville points", () -> shows(content(main), "Nora Quinn"));
        // Nora has only just joined, so even the smoothie that Jane can afford is refused as not
        // enough points.
        redeem(main, "Free smoothie");
        answerDialog(main.getString(R.string.pkv_voucher_message_not_enough), DialogInterface.BUTTON_NEUTRAL);

        openFromDrawer(main, R.string.menu_perkville);
        // Each reopen replaces the content, so the button is polled for instead of read at once.
        waitFor("the Perkville screen", () -> main.findViewById(R.id.vouchers) != null);
        main.findViewById(R.id.vouchers).performClick();
        // Both conditions are needed: the vouchers fragment can be shown while its request is
        // still loading.
        waitFor("the vouchers", () -> shownFragment(main, R.id.fragment_content) instanceof PerkvilleVouchersFragment
                && noProgress(main));

        openFromDrawer(main, R.string.menu_perkville);
        waitFor("the Perkville screen", () -> main.findViewById(R.id.refer_friends) != null);
        main.findViewById(R.id.refer_friends).performClick();
        waitFor("the invite screen", () -> main.findViewById(R.id.invite_email) != null);
        ((TextView) main.findViewById(R.id.invite_email)).setText("lena.friend@example.com");
        main.findViewById(R.id.send_email).performClick();
        answerDialog(main.getString(R.string.pkv_invite_success), DialogInterface.BUTTON_NEUTRAL);
    }

    @Test
    public void showsWaysToEarn() {
        MainNavigationActivity main = openPerkville(JANE, JANE_PASSWORD);
        main.findViewById(R.id.earning).performClick();
        // Each wait polls until both texts show, since the earning list arrives after the tap.
        waitFor("the ways to earn", () -> shows(content(main), "Check in to a class") && shows(content(main), "+10 pts"));
    }

    @Test
    public void redeemsPointsForAVoucher() {
        MainNavigationActivity main = openPerkville(JANE, JANE_PASSWORD);
        redeem(main, "Free smoothie");
        answerDialog(main.getString(R.string.pkv_voucher_created), DialogInterface.BUTTON_NEUTRAL);
        // A successful redemption moves to the vouchers list, and the new voucher's row must read
        // UNUSED.
        waitFor("the new voucher", () -> shownFragment(main, R.id.fragment_content) instanceof PerkvilleVouchersFragment
                && row(main, "UNUSED") != null);

        openFromDrawer(main, R.string.menu_perkville);
        // The points screen can be shown before its balance refreshes, so the wait holds out for
        // the new value too.
        waitFor("the balance left", () -> main.findViewById(R.id.perkville_main).isShown()
                && "170".equals(((TextView) main.findViewById(R.id.pkv_points)).getText().toString()));
    }

    @Test
    public void redeemingMoreThanTheBalanceIsRefused() {
        MainNavigationActivity main = openPerkville(JANE, JANE_PASSWORD);
        // Jane's 320 points are not enough for a Free class, so the not-enough dialog follows the
        // confirmation.
        redeem(main, "Free class");
        answerDialog(main.getString(R.string.pkv_voucher_message_not_enough), DialogInterface.BUTTON_NEUTRAL);
    }

    @Test
    public void listsMyVouchers() {
        MainNavigationActivity main = openPerkville(JANE, JANE_PASSWORD);
        main.findViewById(R.id.vouchers).performClick();
        waitFor("the voucher", () -> shows(content(main), "PKV-9101") && shows(content(main), "Free smoothie"));
    }

    @Test
    public void refersAFriend() {
        MainNavigationActivity main = openPerkville(JANE, JANE_PASSWORD);
        main.findViewById(R.id.refer_friends).performClick();
        waitFor("the invite screen", () -> shows(content(main), "You earn 100 points"));
        ((TextView) main.findViewById(R.id.invite_email)).setText("lena.friend@example.com");
        main.findViewById(R.id.send_email).performClick();
        answerDialog(main.getString(R.string.pkv_invite_success), DialogInterface.BUTTON_NEUTRAL);

        // After the invite the app returns to the Perkville screen, whose refer button is polled
        // for again.
        waitFor("the Perkville screen", () -> main.findViewById(R.id.refer_friends) != null);
        main.findViewById(R.id.refer_friends).performClick();
        waitFor("the invite screen", () -> main.findViewById(R.id.invite_email) != null);
        ((TextView) main.findViewById(R.id.invite_email)).setText("lena.friend@example.com");
        main.findViewById(R.id.send_email).performClick();
        // Sending the same address a second time must be refused; the message is matched by this
        // literal fragment, not a resource string.
        answerDialog("is used already", DialogInterface.BUTTON_NEUTRAL);
    }

    /** Logs in and opens Perkville. */
    private static MainNavigationActivity openPerkville(String email, String password) {
        Intent start = chooseStudio();
        logIn(email, password);
        return openPerkville(start);
    }

    /** Opens the main screen of a logged-in user and taps the drawer's Perkville item; waits for its answer. */
    private static MainNavigationActivity openPerkville(Intent start) {
        MainNavigationActivity main = openMain(start);
        // Waiting for the schedule list and its adapter makes the main screen finish its first
        // load before the drawer is tapped.
        waitFor("the schedule", () -> content(main).findViewById(android.R.id.list) != null
                && ((RecyclerView) content(main).findViewById(android.R.id.list)).getAdapter() != null);
        openFromDrawer(main, R.string.menu_perkville);
        // && binds tighter than ||, so this reads as the points screen shown, or else the join
        // fragment shown.
        waitFor("the Perkville screen", () -> main.findViewById(R.id.perkville_main) != null
                && main.findViewById(R.id.perkville_main).isShown()
                || shownFragment(main, R.id.fragment_content) instanceof PerkvilleSubscribeFragment);
        return main;
    }

    /** Redeem: picks the perk and confirms. */
    private static void redeem(MainNavigationActivity main, String perk) {
        main.findViewById(R.id.redeem).performClick();
        tapRow(main, perk);
        main.findViewById(R.id.pkv_redeem_points).performClick();
        // The confirmation dialog names the perk, so its text is the match and yes is pressed.
        answerDialog(perk, DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits for a dialog whose message holds this text and presses one of its buttons. */
    private static void answerDialog(String text, int button) {
        waitFor("a dialog saying " + text, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog still showing counts, so a dismissed earlier dialog with the same text
            // can't satisfy the wait.
            return dialog != null && dialog.isShowing()
                    && String.valueOf(shadowOf(dialog).getMessage()).contains(text);
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Draining the looper runs whatever the button click posted before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
