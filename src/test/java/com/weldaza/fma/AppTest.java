package com.weldaza.fma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.galrelor.data.services.MBAuth;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.galrelor.data.services.http.services.MbDataService;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.CreateAccountFields;
import com.weldaza.fma.model.views.MenuDrawerItem;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.views.widgets.SelectionItem;
import com.weldaza.fma.views.widgets.SmartSpinner;
import com.weldaza.fma.views.AuthenticationActivity;
import com.weldaza.fma.views.InitLocationActivity;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.SignatureEntryActivity;
import com.weldaza.fma.views.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BiFunction;

import standin.StandIn;

/**
 * Base of the job tests: the app under Robolectric against the stand-in servers, which are put back to
 * their seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String JANE = "jane.miller@example.com";
    protected static final String JANE_PASSWORD = "Lotus-2024";
    protected static final String OMAR = "omar.nasser@example.com";
    protected static final String OMAR_PASSWORD = "Lotus-2025";
    protected static final String DOWNTOWN = "Lotus Downtown";
    protected static final String RIVERSIDE = "Lotus Riverside";

    @Before
    public void resetStandIn() {
        StandIn.reset();
        // A new process: the session and studio an earlier test left in static memory go too
        ReflectionHelpers.setStaticField(CredentialsManager.class, "instance", null);
        ReflectionHelpers.setField(app(), "credentialsManager", null);
        ReflectionHelpers.setStaticField(MBAuth.class, "token", null);
        ReflectionHelpers.setStaticField(MBAuth.class, "user", null);
        AccessToken.setCurrentAccessToken(null);
    }

    /** Answers still on their way belong to this test: the next test must not get them. */
    @After
    public void dropPendingAnswers() {
        MbDataService service = MbDataService.getServiceInstance();
        service.getRequestQueue().cancelAll(request -> true);
        service.getNoPinningRequestQueue().cancelAll(request -> true);
    }

    protected static Application app() {
        return Application.getInstance();
    }

    protected static CredentialsManager credentials() {
        return app().getCredentialsManager();
    }

    /** Runs the main looper until the condition holds (Volley answers from its own threads), or fails. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    fail("Timed out waiting for " + what);
                }
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected static Intent nextStartedActivity(Class<? extends Activity> expected) {
        final Intent[] next = new Intent[1];
        waitFor("the start of " + expected.getSimpleName(), () -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null;
        });
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Starts the app as a fresh install does: the launcher loads the studios and opens the studio picker,
     * where the user picks the first studio (the picker picks an only studio itself); returns the intent that
     * opens the main screen.
     */
    protected static Intent chooseStudio() {
        return chooseStudio(null);
    }

    /** Starts the app as a fresh install does and picks the studio of this name (null: the first) in the studio picker. */
    protected static Intent chooseStudio(String name) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent picker = nextStartedActivity(InitLocationActivity.class);
        InitLocationActivity activity = Robolectric.buildActivity(InitLocationActivity.class, picker).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (credentials().getGyms().size() > 1) {
            SmartSpinner studios = (SmartSpinner) activity.findViewById(R.id.studio);
            int pick = -1;
            for (int i = 0; i < studios.getCount() && pick < 0; i++) {
                boolean studio = ((SelectionItem) studios.getItemAtPosition(i)).getTag() != null;
                pick = studio && (name == null || name.equals(studios.getItemName(i))) ? i : -1;
            }
            studios.setSelection(pick);
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.save_location).performClick();
        }
        return nextStartedActivity(MainNavigationActivity.class);
    }

    /** Asks the studio through one of the app's own requests and returns its answer. */
    protected static <T> T studio(BiFunction<Response.ErrorListener, Response.Listener<T>, SOAPServerRequestAbstract<?, ?>> request) {
        List<T> answer = new ArrayList<>();
        request.apply(error -> {
            throw new AssertionError(error);
        }, answer::add).execute();
        waitFor("the studio's answer", () -> !answer.isEmpty());
        return answer.get(0);
    }

    /** The view of this field in the form of the client's information, once the form shows it. */
    protected static View field(MainNavigationActivity main, CreateAccountFields field) {
        ViewGroup form = (ViewGroup) main.findViewById(R.id.field_container);
        for (int i = 0; form != null && i < form.getChildCount(); i++) {
            if (form.getChildAt(i).getTag() == field) {
                return form.getChildAt(i);
            }
        }
        return null;
    }

    /** The text box of a form field. */
    protected static EditText textIn(View view) {
        return (EditText) find(view, EditText.class);
    }

    /** Picks this item of a form field's list, once the list offers it. */
    protected static void choose(MainNavigationActivity main, CreateAccountFields field, String item) {
        Spinner list = (Spinner) ((ViewGroup) field(main, field)).getChildAt(((ViewGroup) field(main, field)).getChildCount() - 1);
        waitFor(item, () -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (item.equals(list.getItemAtPosition(i).toString())) {
                    list.setSelection(i);
                    return true;
                }
            }
            return false;
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the waiver of the form on the signature pad, as the user does; the form takes it when the main screen resumes. */
    protected static void signWaiver(MainNavigationActivity main) {
        field(main, CreateAccountFields.LiabilityRelease).findViewById(R.id.launch_signature).performClick();
        Intent signing = nextStartedActivity(SignatureEntryActivity.class);
        SignatureEntryActivity pad = Robolectric.buildActivity(SignatureEntryActivity.class, signing).setup().get();
        View signature = pad.findViewById(R.id.signature_pad);
        signature.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.findViewById(R.id.signature_save).performClick();
        waitFor("the stored signature", pad::isFinishing);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        shadowOf(main).receiveResult(signing, shadowOf(pad).getResultCode(), null);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor("the signed waiver", () -> field(main, CreateAccountFields.LiabilityRelease) != null
                && !field(main, CreateAccountFields.LiabilityRelease).findViewById(R.id.launch_signature).isEnabled());
    }

    /**
     * Fills the required information in the form of the client's information, once it shows: signs the waiver, types
     * an address, picks the state and how the client heard of the studio.
     */
    protected static void fillMyInfo(MainNavigationActivity main) {
        waitFor("the form", () -> field(main, CreateAccountFields.LiabilityRelease) != null);
        signWaiver(main);
        textIn(field(main, CreateAccountFields.AddressLine1)).setText("9 Mill Street");
        textIn(field(main, CreateAccountFields.City)).setText("Eugene");
        textIn(field(main, CreateAccountFields.PostalCode)).setText("97401");
        choose(main, CreateAccountFields.State, "Oregon");
        choose(main, CreateAccountFields.ReferredBy, "Google");
    }

    /** Opens the main screen as the app does after the studio is chosen. */
    protected static MainNavigationActivity openMain(Intent intent) {
        return Robolectric.buildActivity(MainNavigationActivity.class, intent).setup().get();
    }

    /** Logs in through the app's login screen, as the drawer's "Login" does. */
    protected static void logIn(String email, String password) {
        logInUser(email, password);
        assertNotNull(credentials().getClient());
    }

    /** Logs a Connect user in through the app's login screen, whether or not the studio has a client for them. */
    protected static void logInUser(String email, String password) {
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        Fragment login = com.weldaza.fma.util.NavigationActivityHelper.getLoginFragment();
        activity.addFragmentToStack(login);
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) login.getView().findViewById(R.id.username)).setText(email);
        ((TextView) login.getView().findViewById(R.id.password)).setText(password);
        login.getView().findViewById(R.id.login).performClick();
        waitFor("the login", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The fragment shown in the activity's main container. */
    protected static Fragment shownFragment(AppCompatActivity activity, int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** Whether a view with this text is shown anywhere in the view tree. */
    protected static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root.isShown();
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Picks this item in the action bar's menu from its drop-down, as the user does. */
    protected static void chooseInActionBar(MainNavigationActivity main, int item) {
        Spinner menu = (Spinner) main.findViewById(R.id.actionbar_navigation);
        shadowOf(Looper.getMainLooper()).idle();
        menu.performClick();
        ListPopupWindow dropDown = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue("the drop-down shows", dropDown != null && dropDown.isShowing());
        for (int i = 0; i < menu.getCount(); i++) {
            if (Integer.valueOf(item).equals(menu.getItemAtPosition(i))) {
                dropDown.performItemClick(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown screen of the main screen. */
    protected static View content(MainNavigationActivity main) {
        return main.findViewById(R.id.fragment_content);
    }

    /** The first row of the shown list that shows this text, or null. */
    protected static View row(MainNavigationActivity main, String text) {
        List<View> found = rows(main, text, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The rows of the shown list that show this text. */
    protected static List<View> rows(MainNavigationActivity main, String text) {
        return rows(main, text, Integer.MAX_VALUE);
    }

    /** The first rows, at most this many, of the shown list that show this text, each laid out as it is found. */
    private static List<View> rows(MainNavigationActivity main, String text, int most) {
        List<View> found = new ArrayList<>();
        RecyclerView list = (RecyclerView) content(main).findViewById(android.R.id.list);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount()
                && found.size() < most; i++) {
            list.scrollToPosition(i);
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && shows(row.itemView, text)) {
                found.add(row.itemView);
            }
        }
        return found;
    }

    /** Taps the first row of the shown list that shows this text, once it shows, as the user does. */
    protected static void tapRow(MainNavigationActivity main, String text) {
        waitFor("a row " + text, () -> row(main, text) != null);
        row(main, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Whether the main screen waits for no answer: no request of the app is on its way, and no progress of the main
     * screen shows (the studio picker and login leave their progress dialogs behind).
     */
    protected static boolean noProgress(MainNavigationActivity main) {
        MbDataService service = MbDataService.getServiceInstance();
        for (RequestQueue queue : new RequestQueue[] {service.getRequestQueue(), service.getNoPinningRequestQueue()}) {
            Set<Request<?>> requests = ReflectionHelpers.getField(queue, "mCurrentRequests");
            synchronized (requests) {
                for (Request<?> request : requests) {
                    // the ones an earlier test left are cancelled (dropPendingAnswers)
                    if (!request.isCanceled()) {
                        return false;
                    }
                }
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()
                    && ((ContextWrapper) dialog.getContext()).getBaseContext() == main) {
                return false;
            }
        }
        return true;
    }

    /** The shown dialog that shows this text, once it shows. */
    protected static AlertDialog dialog(String text) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor("a dialog showing " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && shows(d.getWindow().getDecorView(), text)) {
                    found[0] = (AlertDialog) d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The first view of this type that shows this text in the view tree, or null. */
    protected static <V extends TextView> V find(View root, Class<V> type, String text) {
        if (type.isInstance(root) && ((TextView) root).getText().toString().equals(text)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            V found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of this type in the view tree, or null. */
    protected static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the drawer item with this menu id, as the user does. */
    protected static void openFromDrawer(MainNavigationActivity main, int menuId) {
        openFromDrawer(main, main.getString(menuId));
    }

    /** Taps the drawer item with this title (a menu item or a schedule tab), as the user does. */
    protected static void openFromDrawer(MainNavigationActivity main, String title) {
        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.menu_drawer);
        ExpandableListAdapter items = drawer.getExpandableListAdapter();
        for (int g = 0; g < items.getGroupCount(); g++) {
            long packed = title.equals(((MenuDrawerItem) items.getGroup(g)).getTitle())
                    ? ExpandableListView.getPackedPositionForGroup(g) : -1;
            for (int c = 0; packed == -1 && c < items.getChildrenCount(g); c++) {
                if (title.equals(((MenuDrawerItem) items.getChild(g, c)).getTitle())) {
                    packed = ExpandableListView.getPackedPositionForChild(g, c);
                }
            }
            if (packed != -1) {
                drawer.performItemClick(null, drawer.getFlatListPosition(packed), 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No drawer item " + title);
    }
}
