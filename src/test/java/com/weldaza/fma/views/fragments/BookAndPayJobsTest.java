/*
 * Runs the app's book-and-pay journeys end to end on Robolectric shadows by tapping rows and
 * buttons and answering dialogs. Each test then checks the shown fragment, a view's text, a
 * started intent, a content-resolver insert, or data read back from the studio through studio(...)
 * requests. The private helpers at the bottom chain together: checkout() fires the action-mode
 * checkout item, payByStoredCard() carries on from the cart to the success dialog, and
 * bookPersonalTraining() uses both. Screens, buttons and intents appear asynchronously, so most
 * steps wait with waitFor before acting, and dialog presses idle the main looper so the next step
 * sees their effect.
 */
package com.weldaza.fma.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.weldaza.fma.AppTest;
import com.weldaza.fma.R;
import com.weldaza.fma.model.ClientService;
import com.weldaza.fma.model.GetClientAccountBalancesResponse;
import com.weldaza.fma.model.GetClientServicesResponse;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.api.xml.AsyncGetClientAccountBalancesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientScheduleRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientServicesRequest;
import com.weldaza.fma.views.MainNavigationActivity;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Jobs 25-37: paying for a class, check-in, calendar, live edit, workshops, appointments, share, staff, buying. */
public class BookAndPayJobsTest extends AppTest {
    // 25
    @Test
    public void classThatNeedsAPricingOptionIsPaidThenBooked() {
        MainNavigationActivity main = logInAndOpen(RIVERSIDE, JANE, JANE_PASSWORD);
        tapRow(main, "Mat Pilates");
        // This class cannot be booked directly; the sign-up tap is expected to open the buy
        // screen, where a pricing option is bought first.
        button(main, R.string.class_signup_button).performClick();
        shown(main, BuyServicesFragment.class);
        tapRow(main, "Single Pilates Class");
        checkout(main);
        payByStoredCard(main);
        // The success dialog is matched on the fully formatted message, so the class name here
        // must be the same one tapped above.
        dialog(main.getString(R.string.dialog_now_you_registered_message, "Mat Pilates"));
        // The cancel button showing, enabled and free of progress, is the proof that the class is
        // booked; it is only found, never clicked.
        button(main, R.string.class_cancel_button);
    }

    // 26
    @Test
    public void classAboutToStartChecksTheClientIn() {
        MainNavigationActivity main = logInAndOpen(DOWNTOWN, OMAR, OMAR_PASSWORD);
        tapRow(main, "Express Stretch");
        button(main, R.string.class_check_me_in_button).performClick();
        // Check-in completion is detected by the check-me-in label leaving the content, since no
        // dialog confirms it.
        waitFor("the check-in", () -> !shows(content(main), main.getString(R.string.class_check_me_in_button)));
        // The check-in is confirmed against the studio's own schedule for today, not the screen;
        // visit() fails the test if the class is absent.
        GetVisitsResponse today = studio((e, l) -> new AsyncGetClientScheduleRequest(new Date(), e, l));
        assertTrue(visit(today.getVisits(), "Express Stretch").getSignedIn());
    }

    // 27
    @Test
    public void classGoesToThePhoneCalendar() {
        MainNavigationActivity main = openMain(chooseStudio(RIVERSIDE));
        // Mobile sign-up is switched off in the stored settings and no one logs in, yet the detail
        // screen must still offer the add-to-calendar button.
        credentials().getGymSettings().setAllowMobileSignup(false);
        // With WRITE_CALENDAR already granted, the insert can go ahead without any permission
        // prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        // The calendars query is answered by a one-row cursor in which every int column reads 3
        // and every string column reads "Home", so the app lists exactly one calendar, with id 3.
        shadowOf(app().getContentResolver()).setCursor(Uri.parse("content://com.android.calendar/calendars"), new BaseCursor() {
            // The cursor starts before the first row; moveToFirst sets 0, and moveToNext
            // pre-increments, so from 0 it returns false at 1, and from -1 it gives 0 (true) then
            // 1 (false): one row either way.
            private int row = -1;

            @Override public boolean moveToFirst() { row = 0; return true; }
            @Override public boolean moveToNext() { return ++row < 1; }
            @Override public int getCount() { return 1; }
            @Override public int getInt(int column) { return 3; }
            @Override public String getString(int column) { return "Home"; }
            @Override public void close() { }
        });
        tapRow(main, "Mat Pilates");
        button(main, R.string.class_add_to_calendar).performClick();
        // Item 0 is the only calendar the cursor offers.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The insert happens asynchronously, so the test waits until the shadow resolver has
        // recorded at least one insert statement.
        waitFor("the event", () -> !shadowOf(app().getContentResolver()).getInsertStatements().isEmpty());
        ContentValues event = shadowOf(app().getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Mat Pilates", event.getAsString("title"));
        assertEquals(3, (int) event.getAsInteger("calendar_id"));
        // The event must span 55 minutes: 55 * 60 * 1000 = 3,300,000 ms between dtstart and dtend.
        assertEquals(55 * 60 * 1000L, event.getAsLong("dtend") - event.getAsLong("dtstart"));
    }

    // 28
    @Test
    public void liveEditOpensTheStudioBookingPage() {
        MainNavigationActivity main = logInAndOpen(DOWNTOWN, JANE, JANE_PASSWORD);
        // Live edit is turned on after login but before the class opens, so the detail screen
        // shows "Book online" on its class_button.
        credentials().getGymSettings().setEnableLiveEdit(true);
        tapRow(main, "Morning Flow");
        waitFor("the live edit button", () -> shows(content(main), "Book online"));
        content(main).findViewById(R.id.class_button).performClick();
        shown(main, LiveEditBrowserFragment.class);
        String page = shadowOf((WebView) content(main).findViewById(R.id.webview)).getLastLoadedUrl();
        // The "?" is escaped and the class id may be any digits, while the schedule and client
        // values are fixed; passing page as the message shows the real URL on failure.
        assertTrue(page, page.matches("https://www.example.com/lotus/book\\?schedule=41&classid=\\d+&client=100001"));
    }

    // 29
    @Test
    public void workshopSignUpGoesThroughTheFormsThenIsPaidAndEnrolled() {
        MainNavigationActivity main = logInAndOpen(DOWNTOWN, OMAR, OMAR_PASSWORD);
        openFromDrawer(main, "Workshops");
        tapRow(main, "Intro to Handstands");
        button(main, R.string.enrollment_book_workshop).performClick();
        // This client lacks required profile fields, so booking first asks for them; the positive
        // button opens the profile form.
        press(dialog(main.getString(R.string.profile_missing_required_fields)), DialogInterface.BUTTON_POSITIVE);
        shown(main, ProfileUpdateMyInfoFragment.class);
        fillMyInfo(main);
        content(main).findViewById(R.id.create_account).performClick();
        press(dialog(main.getString(R.string.profile_updatemyinfo_confirmation_message)), DialogInterface.BUTTON_POSITIVE);
        press(dialog(main.getString(R.string.profile_updatemyinfo_success)), DialogInterface.BUTTON_NEUTRAL);
        // Once the profile is saved, missing billing info triggers a second prompt that leads to
        // the card form.
        press(dialog(main.getString(R.string.profile_missing_billing_info)), DialogInterface.BUTTON_POSITIVE);
        shown(main, ProfileUpdateCCFragment.class);
        ((TextView) content(main).findViewById(R.id.card_number)).setText("4111 1111 1111 1111");
        content(main).findViewById(R.id.expiration_date).performClick();
        AlertDialog expiry = dialog(main.getString(R.string.checkout_hint_cc_expiration));
        ((DatePicker) expiry.findViewById(R.id.datePicker)).updateDate(Calendar.getInstance().get(Calendar.YEAR) + 2, 5, 1);
        press(expiry, DialogInterface.BUTTON_POSITIVE);
        content(main).findViewById(R.id.update).performClick();
        press(dialog(main.getString(R.string.profile_updatemyinfo_success)), DialogInterface.BUTTON_NEUTRAL);
        // the automatic sign-up finds no pricing option; a tap then offers to buy one
        press(dialog(main.getString(R.string.class_error_no_payment_options)), DialogInterface.BUTTON_NEUTRAL);
        // A second tap on the booking button, after the no-payment-options dialog, is what opens
        // the buy screen.
        button(main, R.string.enrollment_book_workshop).performClick();
        shown(main, BuyServicesFragment.class);
        tapRow(main, "Workshop Pass");
        checkout(main);
        shown(main, ShoppingCartFragment.class);
        content(main).findViewById(R.id.checkout_button).performClick();
        shown(main, CheckoutFragment.class);
        // Payment waits until the stored-card box is checked, so the card saved above is the one
        // charged.
        waitFor("the stored card", () -> ((CheckBox) content(main).findViewById(R.id.use_stored_cc)).isChecked());
        content(main).findViewById(R.id.checkout).performClick();
        press(dialog(main.getString(R.string.checkout_success)), DialogInterface.BUTTON_NEUTRAL);
        dialog(main.getString(R.string.enrollment_booked_success, "Intro to Handstands"));
        Calendar inTwoWeeks = Calendar.getInstance();
        inTwoWeeks.add(Calendar.DAY_OF_YEAR, 14);
        // The enrolment is confirmed from the studio's schedule over the next 14 days; visit()
        // throws if the workshop is not there, so no assert is needed.
        GetVisitsResponse ahead = studio((e, l) -> new AsyncGetClientScheduleRequest(new Date(), inTwoWeeks.getTime(), e, l));
        visit(ahead.getVisits(), "Intro to Handstands");
    }

    // 30, 31
    @Test
    public void appointmentIsPaidBookedAndCancelled() {
        MainNavigationActivity main = logInAndOpen(RIVERSIDE, JANE, JANE_PASSWORD);
        bookPersonalTraining(main);
        // Right after booking, the appointment is in the coming schedule and not yet
        // late-cancelled.
        assertFalse(visit(schedule(), "Personal Training").getLateCancelled());
        openFromDrawer(main, R.string.menu_my_appointments);
        tapRow(main, "Personal Training");
        button(main, R.string.appointment_cancel).performClick();
        press(dialog(main.getString(R.string.dialog_attention_title)), DialogInterface.BUTTON_POSITIVE);
        dialog(main.getString(R.string.dialog_appointment_has_been_canceled_message));
        for (Visit v : schedule()) {
            // The condition passes for every visit that is not Personal Training and for any
            // Personal Training that is late-cancelled, so the loop fails only if one is still
            // booked.
            assertTrue(v.getName() + " is still booked", !v.getName().equals("Personal Training") || v.getLateCancelled());
        }
    }

    // 32
    @Test
    public void classIsShared() {
        MainNavigationActivity main = openMain(chooseStudio(RIVERSIDE));
        tapRow(main, "Mat Pilates");
        shown(main, ScheduleClassDetail.class);
        // The share button sits in the action bar's custom view, not in the fragment's content.
        main.getActionBarCustomView().findViewById(R.id.schedule_share).performClick();
        // The share intent is wrapped in a chooser; the real intent is read from its EXTRA_INTENT.
        Intent share = nextStartedActivity(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // Only the start and end are checked, because the middle holds the class date, which
        // changes with the day the test runs.
        assertTrue(text, text.startsWith("Join me for Mat Pilates on ") && text.endsWith(" at Lotus Riverside!"));
    }

    // 33
    @Test
    public void instructorProfileShowsTheBio() {
        MainNavigationActivity main = openMain(chooseStudio(RIVERSIDE));
        tapRow(main, "Mat Pilates");
        shown(main, ScheduleClassDetail.class);
        // Tapping the instructor's picture opens the profile, whose bio loads asynchronously.
        content(main).findViewById(R.id.instructor_pic).performClick();
        waitFor("the bio", () -> shows(content(main), "Marco teaches pilates and trains athletes."));
    }

    // 34
    @Test
    public void buyServicesListsWhatTheClientMayBuy() {
        MainNavigationActivity main = logInAndOpen(RIVERSIDE, JANE, JANE_PASSWORD);
        openFromDrawer(main, R.string.menu_buy_services);
        tapRow(main, "Single Pilates Class");
        // row(main, ...) returns null when no row shows the text (the cart wait below relies on
        // that), so a new-client offer must not be listed for this client.
        assertNull("a new-client offer", row(main, "Intro Week Unlimited Yoga"));
        checkout(main);
        shown(main, ShoppingCartFragment.class);
        waitFor("the cart", () -> row(main, "Single Pilates Class") != null);
        assertEquals("$22.00", ((TextView) content(main).findViewById(R.id.shoppingcart_total)).getText().toString());
    }

    // 35
    @Test
    public void cartTakesAPromoCodeAndTheAccountBalanceWithoutACard() {
        MainNavigationActivity main = logInAndOpen(RIVERSIDE, JANE, JANE_PASSWORD);
        openFromDrawer(main, R.string.menu_buy_services);
        tapRow(main, "Single Yoga Class");
        checkout(main);
        // Unlike payByStoredCard, this cart accepts the account balance, so no card is needed
        // later.
        press(dialog(main.getString(R.string.shoppingcart_account_balance_available_title)), DialogInterface.BUTTON_POSITIVE);
        applyPromoCode(main, "SPRING99");
        // An unknown code brings a not-found dialog and leaves the cart as it was, so a second
        // code can be tried.
        press(dialog(main.getString(R.string.shoppingcart_promo_code_not_found)), DialogInterface.BUTTON_NEUTRAL);
        applyPromoCode(main, "WELCOME10");
        TextView subtotal = (TextView) content(main).findViewById(R.id.shoppingcart_subtotal);
        // The wait ends once the subtotal leaves $18.00; 10% off gives 18.00 - 1.80 = $16.20.
        waitFor("the discount", () -> !subtotal.getText().toString().equals("$18.00"));
        assertEquals("$16.20", subtotal.getText().toString());
        // Paying from the balance goes straight to the success dialog, with no checkout screen in
        // between.
        content(main).findViewById(R.id.checkout_button).performClick();
        dialog(main.getString(R.string.checkout_success));
        GetClientAccountBalancesResponse balance = studio((e, l) -> new AsyncGetClientAccountBalancesRequest(e, l));
        // The remaining balance is read back from the studio; 0.001 is the tolerance for comparing
        // doubles.
        assertEquals(23.80, balance.getClient().getAccountBalance(), 0.001);
    }

    // 36
    @Test
    public void newCardPaysAfterAnInvalidNumberIsRefused() {
        MainNavigationActivity main = logInAndOpen(RIVERSIDE, OMAR, OMAR_PASSWORD);
        openFromDrawer(main, R.string.menu_buy_services);
        tapRow(main, "Single Yoga Class");
        checkout(main);
        shown(main, ShoppingCartFragment.class);
        content(main).findViewById(R.id.checkout_button).performClick();
        shown(main, CheckoutFragment.class);
        TextView number = (TextView) content(main).findViewById(R.id.card_number);
        // This number differs from the valid one only in its last digit, and checkout must refuse
        // it with the invalid-number dialog.
        number.setText("4111 1111 1111 1112");
        content(main).findViewById(R.id.checkout).performClick();
        press(dialog(main.getString(R.string.checkout_cc_number_invalid)), DialogInterface.BUTTON_NEUTRAL);
        number.setText("4111 1111 1111 1111");
        // a card that expires this month is still valid
        Calendar now = Calendar.getInstance();
        TextView expiration = (TextView) content(main).findViewById(R.id.expiration_date);
        expiration.performClick();
        AlertDialog thisMonth = dialog(main.getString(R.string.checkout_hint_cc_expiration));
        ((DatePicker) thisMonth.findViewById(R.id.datePicker)).updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
        press(thisMonth, DialogInterface.BUTTON_POSITIVE);
        assertEquals(new SimpleDateFormat("MM/yyyy").format(now.getTime()), expiration.getText().toString());
        content(main).findViewById(R.id.expiration_date).performClick();
        AlertDialog expiry = dialog(main.getString(R.string.checkout_hint_cc_expiration));
        DatePicker picker = (DatePicker) expiry.findViewById(R.id.datePicker);
        // The same-month expiry was only checked for display; a date two years ahead is set before
        // paying.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 2, 5, 1);
        press(expiry, DialogInterface.BUTTON_POSITIVE);
        content(main).findViewById(R.id.checkout).performClick();
        dialog(main.getString(R.string.checkout_success));
        // Ownership is checked against the client services the studio returns, and the names are
        // collected so that a failure message lists them.
        GetClientServicesResponse owned = studio((e, l) -> new AsyncGetClientServicesRequest(new Date(), new Date(), null, null, true, e, l));
        List<String> names = new ArrayList<>();
        for (ClientService service : owned.getClientServices()) {
            names.add(service.getName());
        }
        assertTrue(names.toString(), names.contains("Single Yoga Class"));
    }

    // 37
    @Test
    public void studioThatTakesPaymentsOnItsWebSiteOpensIt() {
        MainNavigationActivity main = logInAndOpen(RIVERSIDE, JANE, JANE_PASSWORD);
        // Forcing web payments after login makes the buy-services entry open the studio's web page
        // instead of the in-app shop.
        credentials().getGymSettings().setForceWebPayments(true);
        openFromDrawer(main, R.string.menu_buy_services);
        shown(main, WebPaymentsFragment.class);
        assertEquals("https://www.example.com/lotus",
                shadowOf((WebView) content(main).findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** Books a personal training with Leila, paying for it on the way, as the appointment tab does. */
    private static void bookPersonalTraining(MainNavigationActivity main) {
        openFromDrawer(main, "Appointments");
        tapRow(main, "Personal Training");
        // The instructor row is tapped after the session type, so the booking is for that trainer.
        tapRow(main, "Leila Haddad");
        button(main, R.string.appointment_book_appointment).performClick();
        shown(main, BuyServicesFragment.class);
        tapRow(main, "Personal Training Session");
        checkout(main);
        payByStoredCard(main);
        dialog(main.getString(R.string.appointment_book_success, "Personal Training"));
    }

    /** The client's visits in the coming week, as the studio holds them. */
    private static List<Visit> schedule() {
        Calendar inAWeek = Calendar.getInstance();
        // The window ends eight days from now rather than seven.
        inAWeek.add(Calendar.DAY_OF_YEAR, 8);
        GetVisitsResponse visits = studio((e, l) -> new AsyncGetClientScheduleRequest(new Date(), inAWeek.getTime(), e, l));
        return visits.getVisits();
    }

    private static Visit visit(List<Visit> visits, String name) {
        // Returns the first visit whose name equals exactly; the AssertionError lets callers fail
        // with the missing name.
        for (Visit v : visits) {
            if (name.equals(v.getName())) {
                return v;
            }
        }
        throw new AssertionError("No visit " + name);
    }

    /** In the cart: declines the account balance offered, checks out and pays with the stored card. */
    private static void payByStoredCard(MainNavigationActivity main) {
        shown(main, ShoppingCartFragment.class);
        // The balance is declined (negative button) so that the stored card pays the whole amount.
        press(dialog(main.getString(R.string.shoppingcart_account_balance_available_title)), DialogInterface.BUTTON_NEGATIVE);
        content(main).findViewById(R.id.checkout_button).performClick();
        shown(main, CheckoutFragment.class);
        waitFor("the stored card", () -> ((CheckBox) content(main).findViewById(R.id.use_stored_cc)).isChecked());
        content(main).findViewById(R.id.checkout).performClick();
        press(dialog(main.getString(R.string.checkout_success)), DialogInterface.BUTTON_NEUTRAL);
    }

    private static void applyPromoCode(MainNavigationActivity main, String code) {
        ((TextView) content(main).findViewById(R.id.shoppingcart_promo_code)).setText(code);
        // The code is set before apply is tapped; callers wait for the dialog or subtotal change
        // that follows.
        content(main).findViewById(R.id.apply_promo_button).performClick();
    }

    /** Taps the checkout action that picking a service shows. */
    private static void checkout(MainNavigationActivity main) {
        View toolbar = main.findViewById(R.id.toolbar);
        // The checkout action mode is kept as the toolbar's tag, so the test waits until the tag
        // is an ActionMode and then fires the checkout item by id.
        waitFor("the checkout action", () -> toolbar.getTag() instanceof ActionMode);
        ((ActionMode) toolbar.getTag()).getMenu().performIdentifierAction(R.id.getclasses_checkout, 0);
        // Idling runs the work the checkout item posted, such as a fragment change, before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app on this studio, logs in and opens the main screen. */
    private static MainNavigationActivity logInAndOpen(String studio, String email, String password) {
        // The studio is chosen and the login done before the main screen opens, so it starts
        // already logged in.
        Intent start = chooseStudio(studio);
        logIn(email, password);
        return openMain(start);
    }

    private static Intent nextStartedActivity(String action) {
        Intent[] next = new Intent[1];
        // Started intents whose action differs are taken off the queue and dropped until one
        // matches; the one-slot array lets the lambda hand that intent back.
        waitFor("an intent " + action, () -> {
            next[0] = shadowOf(app()).getNextStartedActivity();
            return next[0] != null && action.equals(next[0].getAction());
        });
        return next[0];
    }

    private static void shown(MainNavigationActivity main, Class<?> screen) {
        // The wait ends when the fragment in fragment_content is an instance of the class, so
        // subclasses also count.
        waitFor(screen.getSimpleName(), () -> screen.isInstance(shownFragment(main, R.id.fragment_content)));
    }

    /** The shown screen's button with this text, once it shows, is enabled and no progress covers it. */
    private static Button button(MainNavigationActivity main, int text) {
        Button[] found = new Button[1];
        // The button is searched again on each poll, since the screen may rebuild it; the slot
        // keeps the last one found.
        waitFor("a button " + main.getString(text), () -> {
            found[0] = find(content(main), Button.class, main.getString(text));
            return found[0] != null && found[0].isShown() && found[0].isEnabled() && noProgress(main);
        });
        return found[0];
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the dialog's click handler and anything it posts before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
