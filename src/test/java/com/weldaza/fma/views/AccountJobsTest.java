package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.galrelor.data.services.MBAuth;
import com.weldaza.fma.AppTest;
import com.weldaza.fma.R;
import com.weldaza.fma.views.fragments.ActivateYourAccountFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.Date;

/** Jobs 6-13: logging in and out, accounts, passwords and Facebook. */
public class AccountJobsTest extends AppTest {
    private static final String LEGACY = "lena.kovac@example.com";
    private static final String SAM = "sam.patel@example.com";

    /** Job 6: a Connect user not yet linked to the studio logs in; the login links the user to the studio's client. */
    @Test
    public void loggingInLinksTheUserToTheStudioClient() {
        chooseStudio();
        logIn(OMAR, OMAR_PASSWORD);
        assertEquals("100002", credentials().getClient().getId());
    }

    /** Job 6: a wrong password is refused on the form; after three failed tries the app offers a new password. */
    @Test
    public void aWrongPasswordIsRefusedAndThreeFailuresOfferANewPassword() {
        chooseStudio();
        AuthenticationActivity activity = openLogin();
        View login = shownView(activity);
        TextInputLayout password = (TextInputLayout) login.findViewById(R.id.passwordInputLayout);
        type(login, R.id.username, JANE);
        type(login, R.id.password, "Lotus-2023");
        for (int i = 0; i < 3; i++) {
            login.findViewById(R.id.login).performClick();
            waitFor("the refusal", () -> password.getError() != null);
            assertEquals(activity.getString(R.string.dialog_invalid_login_message), password.getError().toString());
        }
        login.findViewById(R.id.login).performClick();
        dialog(activity.getString(R.string.dialog_account_create_new_password_title));
        assertFalse(activity.isFinishing() || MBAuth.isLoggedIn());
    }

    /** Job 7: a studio login without a Connect account is upgraded; a weak studio password must be replaced first. */
    @Test
    public void aLegacyStudioLoginIsUpgradedWithAStrongPassword() {
        chooseStudio();
        AuthenticationActivity activity = openLogin();
        View login = shownView(activity);
        type(login, R.id.username, LEGACY);
        type(login, R.id.password, "lotus");
        login.findViewById(R.id.login).performClick();
        button(dialogFragment(activity), DialogInterface.BUTTON_POSITIVE).performClick();
        DialogFragment update = dialogFragment(activity, "UpdatePasswordFragmentDialog");
        type(update.getDialog().getWindow().getDecorView(), R.id.password, "Lotus-2030");
        type(update.getDialog().getWindow().getDecorView(), R.id.passwordConfirmation, "Lotus-2030");
        button(update, DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the login", activity::isFinishing);
        assertEquals(LEGACY, MBAuth.getUser().getUsername());
        assertEquals("100003", credentials().getClient().getId());
    }

    /** Job 6: a Connect user who has no client at this studio is logged in without a client. */
    @Test
    public void aUserWithoutAClientAtTheStudioIsLoggedInWithoutOne() {
        chooseStudio();
        AuthenticationActivity activity = openLogin();
        type(shownView(activity), R.id.username, "nora.quinn@example.com");
        type(shownView(activity), R.id.password, "Lotus-2027");
        shownView(activity).findViewById(R.id.login).performClick();
        waitFor("the login", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(MBAuth.isLoggedIn());
        assertNull(credentials().getClient());
    }

    /** Job 6: a visitor picks "Log in" in the action bar and the login screen opens. */
    @Test
    public void theActionBarOpensTheLoginForAVisitor() {
        MainNavigationActivity main = openMain(chooseStudio());
        shadowOf(app()).clearNextStartedActivities();
        chooseInActionBar(main, R.string.login);
        nextStartedActivity(AuthenticationActivity.class);
    }

    /**
     * Jobs 8 and 13: an unlinked Facebook account is offered the sign-up; once linked in My account, it logs the user in.
     * A sign-up with an account nobody linked is refused on the form (no stand-in reads a Facebook profile).
     */
    @Test
    public void logsInWithAFacebookAccountLinkedInMyAccount() {
        Intent start = chooseStudio(RIVERSIDE);
        facebookSession("fb-token-jane");
        AuthenticationActivity activity = openLogin();
        assertTrue(shownView(activity).findViewById(R.id.fb_login).isShown());
        shownView(activity).findViewById(R.id.fb_login).performClick();
        button(dialog(activity.getString(R.string.account_create_from_facebook)), DialogInterface.BUTTON_NEUTRAL).performClick();

        logIn(JANE, JANE_PASSWORD);
        MainNavigationActivity main = openMain(start);
        linkFacebook(main, "fb-token-jane");
        chooseInActionBar(main, R.string.logout);
        waitFor("the logout", () -> !MBAuth.isLoggedIn() && MBAuth.getUserToken() != null);

        facebookSession("fb-token-jane");
        activity = openLogin();
        shownView(activity).findViewById(R.id.fb_login).performClick();
        waitFor("the login", activity::isFinishing);
        assertEquals(JANE, MBAuth.getUser().getUsername());
        assertEquals("100001", credentials().getClient().getId());

        MainNavigationActivity again = openMain(start);
        waitFor("the main screen", () -> noProgress(again));
        chooseInActionBar(again, R.string.logout);
        waitFor("the logout", () -> !MBAuth.isLoggedIn() && MBAuth.getUserToken() != null);
        facebookSession("fb-token-nobody");
        activity = openLogin();
        shownView(activity).findViewById(R.id.fb_login).performClick();
        button(dialog(activity.getString(R.string.account_create_from_facebook)), DialogInterface.BUTTON_POSITIVE).performClick();
        TextInputLayout password = (TextInputLayout) shownView(activity).findViewById(R.id.passwordInputLayout);
        waitFor("the refusal", () -> password.getError() != null);
        assertEquals(activity.getString(R.string.dialog_invalid_login_message), password.getError().toString());
        assertFalse(activity.isFinishing() || MBAuth.isLoggedIn());
    }

    /** Job 8: this studio turns Facebook login off, so the login screen does not offer it. */
    @Test
    public void theStudioHidesFacebookLogin() {
        chooseStudio();
        View login = shownView(openLogin());
        assertTrue(login.findViewById(R.id.login).isShown());
        assertFalse(login.findViewById(R.id.fb_login).isShown());
    }

    /** Job 9: a new email gets the account form; the new account is created and logged in. */
    @Test
    public void createsAnAccount() {
        chooseStudio();
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        shownView(activity).findViewById(R.id.create_account).performClick();
        View form = shownView(activity);
        type(form, R.id.email, "ana.lima@example.com");
        form.findViewById(R.id.button_next).performClick();
        waitFor("the account form", () -> form.findViewById(R.id.create_account_fields).isShown());
        type(form, R.id.first_name, "Ana");
        type(form, R.id.last_name, "Lima");
        type(form, R.id.password, "Lotus-2031");
        type(form, R.id.verify_password, "Lotus-2031");
        form.findViewById(R.id.button_next).performClick();
        button(dialog(activity.getString(R.string.profile_create_account_success)), DialogInterface.BUTTON_NEUTRAL)
                .performClick();
        waitFor("the account", activity::isFinishing);
        assertEquals("ana.lima@example.com", MBAuth.getUser().getUsername());
        assertTrue(MBAuth.isLoggedIn());
    }

    /** Job 9: an email that has an account already leads to the login, with the email filled in. */
    @Test
    public void anExistingEmailLeadsToTheLogin() {
        chooseStudio();
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        shownView(activity).findViewById(R.id.create_account).performClick();
        type(shownView(activity), R.id.email, JANE);
        shownView(activity).findViewById(R.id.button_next).performClick();
        button(dialogFragment(activity), DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JANE, ((TextView) shownView(activity).findViewById(R.id.username)).getText().toString());
    }

    /** Job 10: "Forgot password" sends the reset email of a Connect user. */
    @Test
    public void forgotPasswordSendsTheResetEmail() {
        chooseStudio();
        AuthenticationActivity activity = sendNewPassword(JANE);
        dialog(activity.getString(R.string.forgot_password_success));
    }

    /** Job 10: an email neither Connect nor the studio knows is refused. */
    @Test
    public void forgotPasswordRefusesAnUnknownEmail() {
        chooseStudio();
        AuthenticationActivity activity = sendNewPassword("nobody@example.com");
        dialog(activity.getString(R.string.forgot_password_invalid_email));
    }

    /** Job 11: a user who has not activated the account gets the activation screen and can have the email sent again. */
    @Test
    public void resendsTheActivationEmail() {
        Intent start = chooseStudio();
        logIn(SAM, "Lotus-2026");
        MainNavigationActivity main = openMain(start);
        openFromDrawer(main, R.string.menu_buy_services);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(main, R.id.fragment_content) instanceof ActivateYourAccountFragment);
        main.findViewById(R.id.resend_activation).performClick();
        dialog(main.getString(R.string.send_activation_sent, SAM));
    }

    /** Job 12: "Log out" in the action bar ends the session; the app goes on anonymously and offers the login again. */
    @Test
    public void logsOut() {
        Intent start = chooseStudio();
        logIn(JANE, JANE_PASSWORD);
        MainNavigationActivity main = openMain(start);
        waitFor("the main screen", () -> noProgress(main));
        chooseInActionBar(main, R.string.logout);
        waitFor("an anonymous token", () -> MBAuth.getUserToken() != null);
        assertFalse(MBAuth.isLoggedIn());
        assertNull(MBAuth.getUser());
        assertNull(credentials().getClient());
        Spinner menu = (Spinner) main.findViewById(R.id.actionbar_navigation);
        waitFor("the login offered", () -> Integer.valueOf(R.string.login).equals(menu.getItemAtPosition(0)));
    }

    // ---- helpers

    /** The Facebook session the SDK holds once the user has signed in to Facebook. */
    private static void facebookSession(String token) {
        AccessToken.setCurrentAccessToken(new AccessToken(token, app().getString(R.string.facebook_app_id), "4711",
                Collections.emptyList(), Collections.emptyList(), AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000), new Date()));
    }

    /** Links the Facebook account of this session from My account. */
    private static void linkFacebook(MainNavigationActivity main, String token) {
        facebookSession(token);
        openFromDrawer(main, R.string.menu_my_account);
        waitFor("my account", () -> main.findViewById(R.id.fb_button) != null && main.findViewById(R.id.fb_button).isShown());
        main.findViewById(R.id.fb_button).performClick();
        button(dialog(main.getString(R.string.profile_link_facebook_message)), DialogInterface.BUTTON_POSITIVE).performClick();
        dialog(main.getString(R.string.profile_link_facebook_success));
    }

    /** The login screen, as the drawer's "Login" and then "Log in" open it. */
    private static AuthenticationActivity openLogin() {
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        shownView(activity).findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens "Forgot password" on the login screen and asks for a new password for this email. */
    private static AuthenticationActivity sendNewPassword(String email) {
        AuthenticationActivity activity = openLogin();
        shownView(activity).findViewById(R.id.forgot_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(shownView(activity), R.id.forgot_password_email, email);
        shownView(activity).findViewById(R.id.forgot_password_send).performClick();
        return activity;
    }

    private static View shownView(AuthenticationActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return shown.getView();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Waits for the dialog fragment the app shows with DialogHelper.showFragmentDialog, or under this tag. */
    private static DialogFragment dialogFragment(AuthenticationActivity activity, String... tag) {
        String name = tag.length > 0 ? tag[0] : "dialogFragment";
        waitFor("the dialog " + name, () -> activity.getSupportFragmentManager().findFragmentByTag(name) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(name);
    }

    private static View button(DialogFragment dialog, int which) {
        return button((AlertDialog) dialog.getDialog(), which);
    }

    private static View button(AlertDialog dialog, int which) {
        return dialog.getButton(which);
    }
}
