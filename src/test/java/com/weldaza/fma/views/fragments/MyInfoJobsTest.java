package com.weldaza.fma.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.weldaza.fma.AppTest;
import com.weldaza.fma.R;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.CreateAccountFields;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.views.MenuDrawerItemClient;
import com.weldaza.fma.server.api.xml.AsyncGetClientsRequest;
import com.weldaza.fma.views.MainNavigationActivity;
import com.galrelor.data.services.http.services.MBCacheService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** Jobs 38-47: the client's own classes, visits, reviews, purchases, account, card and member card. */
public class MyInfoJobsTest extends AppTest {

    /** Job 38: My classes lists only the upcoming booked class and opens its detail. */
    @Test
    public void myClassesListTheUpcomingClassAndOpenIt() {
        MainNavigationActivity main = janeOpens(R.string.menu_my_classes);
        waitFor("the booked class", () -> rows(main, "Morning Flow").size() == 1);
        rows(main, "Morning Flow").get(0).performClick();
        waitFor("the class detail", () -> shownFragment(main, R.id.fragment_content) instanceof ScheduleClassDetail
                && shows(main.findViewById(R.id.fragment_content), "A gentle vinyasa to start the day."));
    }

    /** Job 39: My wait list shows the waitlisted class and the place in line. */
    @Test
    public void myWaitlistShowsThePlaceInLine() {
        MainNavigationActivity main = janeOpens(R.string.menu_my_waitlist);
        waitFor("the waitlisted class", () -> rows(main, "Power Yoga").size() == 1);
        assertTrue(shows(rows(main, "Power Yoga").get(0), "#2"));
    }

    /** Job 40: My attendance lists the past visits, each offering a rating. */
    @Test
    public void attendanceListsThePastVisitsToRate() {
        MainNavigationActivity main = janeOpens(R.string.menu_my_attendance);
        // Both past visits are of the same class, so two rows carry its name.
        waitFor("the past visits", () -> rows(main, "Morning Flow").size() == 2);
        for (View row : rows(main, "Morning Flow")) {
            assertTrue(shows(row, "Rate and review"));
        }
    }

    /** Job 41: a rating given on a past visit is kept by the studio, and an edit of it changes it. */
    @Test
    public void ratingAVisitSavesTheReview() {
        MainNavigationActivity main = janeOpens(R.string.menu_my_attendance);
        waitFor("the past visits", () -> rows(main, "Morning Flow").size() == 2);
        rows(main, "Morning Flow").get(0).findViewById(R.id.rate_review_button).performClick();
        rate(2, "Calm and clear cues.");
        // Once reviewed, the visit's button reads "Edit review", and only that one visit has it.
        waitFor("the reviewed visit", () -> rows(main, "Edit review").size() == 1);
        rows(main, "Edit review").get(0).findViewById(R.id.rate_review_button).performClick();
        // The edit dialog must open with the earlier rating of 2 already set, not empty.
        waitFor("the review to edit", () -> shownDialogHas(R.id.rateReviewRating)
                && ((RatingBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rateReviewRating)).getRating() == 2);
        rate(3, "Clear cues, calmer pace.");
        assertEquals(3, stars(rows(main, "Edit review").get(0)));

        // the reviews the studio holds
        openFromDrawer(main, R.string.menu_reviews);
        waitFor("the changed review", () -> rows(main, "Clear cues, calmer pace.").size() == 1);
        assertEquals(3, stars(rows(main, "Clear cues, calmer pace.").get(0)));
    }

    /** Job 42: the drawer's Reviews show the studio's reviews; the client's own review opens there to be changed. */
    @Test
    public void studioReviewsShowWhatClientsWrote() {
        MainNavigationActivity main = janeOpens(R.string.menu_my_attendance);
        waitFor("the past visits", () -> rows(main, "Morning Flow").size() == 2);
        rows(main, "Morning Flow").get(0).findViewById(R.id.rate_review_button).performClick();
        rate(2, "Calm and clear cues.");
        // Drops the cached ratings so the Reviews screen must fetch them again. The wait below
        // also requires a fresh cache, so the client's own review has to come back from the
        // studio, not from memory.
        MBCacheService.getInstance().clearRatings(); // as after a new start of the app: Jane's own reviews not loaded yet
        openFromDrawer(main, R.string.menu_reviews);
        waitFor("the reviews", () -> rows(main, "Anna's cues make the early start worth it.").size() == 1
                && rows(main, "Calm and clear cues.").size() == 1 && !MBCacheService.getInstance().isRatingCacheExpired());
        assertTrue(shows(rows(main, "Anna's cues").get(0), "By Lena K."));

        rows(main, "Anna's cues").get(0).performClick();
        // Runs the pending main-thread work so that a dialog would be showing by now if the tap
        // had raised one.
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog here is still the rating dialog closed earlier, so "not showing" means
        // the tap on another client's review opened nothing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        rows(main, "Calm and clear cues.").get(0).performClick();
        waitFor("Jane's review to edit", () -> shownDialogHas(R.id.rateReviewText) && ((EditText) ShadowAlertDialog
                .getLatestAlertDialog().findViewById(R.id.rateReviewText)).getText().toString().equals("Calm and clear cues."));
        rate(3, "Clear cues, calmer pace.");
        assertEquals(3, stars(rows(main, "Clear cues, calmer pace.").get(0)));
    }

    /** Job 43: My purchases list what the client bought and paid. */
    @Test
    public void myPurchasesListTheSale() {
        MainNavigationActivity main = janeOpens(R.string.menu_my_purchases);
        waitFor("the purchase", () -> rows(main, "10 Yoga Classes").size() == 1);
        assertTrue(shows(rows(main, "10 Yoga Classes").get(0), "$150.00"));
    }

    /** Job 44: My account shows the balance and the sessions left on the pass. */
    @Test
    public void myAccountShowsBalanceAndPassesLeft() {
        MainNavigationActivity main = janeOpens(R.string.menu_my_account);
        waitFor("the balance", () -> rows(main, "$40.00").size() == 1);
        waitFor("the class pass", () -> rows(main, "10 Yoga Classes").size() == 1);
        assertTrue(shows(rows(main, "10 Yoga Classes").get(0), "7 of 10 remaining"));
    }

    /** Job 45: the client signs the waiver, completes the required fields and the studio keeps both. */
    @Test
    public void completingMyInfoWithTheSignedWaiverSavesIt() {
        // This account lacks required fields, so the form must be completed before the studio
        // saves it.
        MainNavigationActivity main = opens(OMAR, OMAR_PASSWORD, R.string.menu_my_account);
        waitFor("the profile", () -> rows(main, "Omar Nasser").size() == 1);
        rows(main, "Omar Nasser").get(0).findViewById(R.id.profile_edit).performClick();
        fillMyInfo(main);
        textIn(field(main, CreateAccountFields.MobilePhone)).setText("3605550177");
        main.findViewById(R.id.create_account).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the update", () -> shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
                "Your information has been updated."));

        GetClientsResponse held = studio((e, l) -> new AsyncGetClientsRequest(e, l, false));
        Client omar = held.getClient();
        // The signed waiver is held as the liability release.
        assertTrue(omar.getLiabilityRelease());
        assertEquals("Eugene", omar.getCity());
        assertEquals("3605550177", omar.getMobilePhone());
    }

    /** Job 46: a new card replaces the card on file. */
    @Test
    public void updatingTheCardStoresTheNewCard() {
        MainNavigationActivity main = janeOpens(R.string.menu_my_account);
        // The content container outlives fragment swaps, so this one reference also finds views on
        // the card screen.
        View root = main.findViewById(R.id.fragment_content);
        waitFor("the profile", () -> rows(main, "Jane Miller").size() == 1);
        rows(main, "Jane Miller").get(0).findViewById(R.id.member_card_button).performClick();
        waitFor("the card on file", () -> shows(root, "Visa ending in 1111"));
        ((EditText) root.findViewById(R.id.card_number)).setText("5555 5555 5555 4444");
        root.findViewById(R.id.expiration_date).performClick();
        waitFor("the expiry picker", () -> shownDialogHas(R.id.datePicker));
        ((DatePicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.datePicker))
                .updateDate(Calendar.getInstance().get(Calendar.YEAR) + 2, 5, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        root.findViewById(R.id.update).performClick();
        waitFor("the update", () -> shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
                "Your information has been updated."));
        // Closing the success dialog returns to My account, which the next wait checks.
        answer(DialogInterface.BUTTON_NEUTRAL);

        waitFor("my account again", () -> rows(main, "Jane Miller").size() == 1);
        rows(main, "Jane Miller").get(0).findViewById(R.id.member_card_button).performClick();
        waitFor("the new card on file", () -> shows(root, "MasterCard ending in 4444"));
    }

    /** Job 46: the studio refuses a card while the profile lacks required fields, and the app says so. */
    @Test
    public void cardIsRefusedWhileTheProfileLacksRequiredFields() {
        MainNavigationActivity main = opens(OMAR, OMAR_PASSWORD, R.string.menu_my_account);
        View root = main.findViewById(R.id.fragment_content);
        waitFor("the profile", () -> rows(main, "Omar Nasser").size() == 1);
        rows(main, "Omar Nasser").get(0).findViewById(R.id.member_card_button).performClick();
        waitFor("no card on file", () -> shows(root, "No card on file"));
        ((EditText) root.findViewById(R.id.card_number)).setText("4111 1111 1111 1111");
        root.findViewById(R.id.update).performClick();
        // No dialog may have appeared yet in this test, hence the null check before reading it.
        waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Some required information is missing"));

        GetClientsResponse held = studio((e, l) -> new AsyncGetClientsRequest(e, l, true));
        // After the refusal the studio holds no card for the client.
        assertNull(held.getClient().getClientCreditCard());
    }

    /** Job 47: the drawer's card button shows the barcode of the client ID. */
    @Test
    public void memberCardShowsTheBarcodeOfTheClientId() {
        MainNavigationActivity main = janeOpens(0);
        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.menu_drawer);
        for (int g = 0; g < drawer.getExpandableListAdapter().getGroupCount(); g++) {
            if (drawer.getExpandableListAdapter().getGroup(g) instanceof MenuDrawerItemClient) {
                // Builds each client group's view afresh from the adapter and taps its card
                // button.
                drawer.getExpandableListAdapter().getGroupView(g, true, null, drawer).findViewById(R.id.member_card_button).performClick();
            }
        }
        waitFor("the barcode", () -> main.findViewById(R.id.member_card_barcode) != null
                && ((ImageView) main.findViewById(R.id.member_card_barcode)).getDrawable() instanceof BitmapDrawable);
        assertEquals("100001", ((TextView) main.findViewById(R.id.member_card_id)).getText().toString());
    }

    private static MainNavigationActivity janeOpens(int menuId) {
        return opens(JANE, JANE_PASSWORD, menuId);
    }

    /** The client logs in, sees the schedule and opens this item of the drawer (0: none). */
    private static MainNavigationActivity opens(String email, String password, int menuId) {
        Intent start = chooseStudio();
        logIn(email, password);
        MainNavigationActivity main = openMain(start);
        // The drawer is opened only after the schedule has its adapter, that is, once the main
        // screen has loaded.
        waitFor("the schedule", () -> ((RecyclerView) main.findViewById(R.id.fragment_content)
                .findViewById(android.R.id.list)).getAdapter() != null);
        // 0 stays on the schedule; job 47 uses it to work the drawer directly.
        if (menuId != 0) {
            openFromDrawer(main, menuId);
        }
        return main;
    }

    /** Whether the dialog shown last is open and holds a view with this id. */
    private static boolean shownDialogHas(int id) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog is still returned after it closes, so it must also be showing to
        // count.
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
    }

    /** Gives these stars and this text in the rating dialog, once it opens, and saves them. */
    private static void rate(int stars, String text) {
        waitFor("the rating dialog", () -> shownDialogHas(R.id.rateReviewRating));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.rateReviewRating)).setRating(stars);
        ((EditText) dialog.findViewById(R.id.rateReviewText)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the close so the next lookups see the saved review in the list.
        waitFor("the saved review", () -> !dialog.isShowing());
    }

    /** How many stars the star bar of this row fills (the ones colored as the first). */
    private static int stars(View row) {
        int filled = 0;
        for (int star : new int[] {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5}) {
            // A star counts as filled when its text color matches star1's, so the count assumes
            // star1 is filled. A rating of 3 colors stars 1-3 one way and 4-5 another, giving 3.
            // With no rating, all five match and the count is 5.
            filled += ((TextView) row.findViewById(star)).getCurrentTextColor() == ((TextView) row.findViewById(R.id.star1)).getCurrentTextColor() ? 1 : 0;
        }
        return filled;
    }

    /** Taps this button of the dialog shown last. */
    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails plainly here instead of with a null pointer on the next line.
        assertNotNull(dialog);
        dialog.getButton(button).performClick();
        waitFor("the dialog to close", () -> !dialog.isShowing());
    }
}
