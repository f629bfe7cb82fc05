/*
 * Shows the detail screen for one scheduled class or enrollment and runs the booking actions a
 * member can take on it. The class object comes from the fragment arguments or the saved state. It
 * is re-fetched through BookingClassesViewDomain when the fragment resumes and after most
 * successful actions. Each fetch rebuilds the description text, the header and both buttons from
 * the object's numeric status and the gym settings. Button clicks start login, booking, waitlist,
 * cancel, check-in or calendar flows, and the view domain reports back through the listener
 * methods here, which hide the modal progress dialog, show the outcome and usually fetch the class
 * again. The view domain is handed over through RetainedFragment, and flags kept in the arguments
 * bundle carry calendar-permission state to the next onResume.
 */
package com.weldaza.fma.views.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.EngageDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.domain.view.BookingClassesViewDomain;
import com.weldaza.fma.domain.view.ClientViewDomain;
import com.weldaza.fma.domain.view.VisitViewDomain;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.geofence.EngageGeoFence;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GymLiveEdit;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.util.AlarmUtils;
import com.weldaza.fma.util.AnalyticsManager;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.util.ShareIntentHelper;
import com.weldaza.fma.util.StringUtil;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.helpers.ClassHeaderWithStaffHelper;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.galrelor.data.services.MBAuth;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Enrollment;
import com.galrelor.domain.Visit;
import com.galrelor.domain.VisitCancelStatus;
import com.galrelor.domain.apiModels.VisitCancelModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own booking listener, share-click listener, cancel-status listener and
 * retained-data source, so every result from BookingClassesViewDomain lands in the callback
 * methods further down this class.
 */
public class ScheduleClassDetail extends FMAFragment implements BookingClassesViewDomain.BookingClassesDomainListener, EngageDialog.OnShareButtonClickListener, RetainedFragment.RetainedFragmentDataRepository, VisitViewDomain.VisitCancelStatusListener {
    /**
     * Argument key for the Parcelable ClassTypeObject that onCreate reads. onCreateView replaces
     * it with the saved-state copy when one exists.
     */
    public static final String ARGS_CLASS = "ScheduleClassDetail.ARGS_CLASS";
    /**
     * Argument key for a one-shot auto-booking flag. onCreate copies it into autoSignUp and then
     * removes it from the bundle, so a recreated fragment does not book a second time.
     */
    public static final String ARGS_AUTO_BOOK = "ScheduleClassDetail.ARGS_AUTO_BOOK";
    /**
     * Key for the class object in saved state. Because the saved copy is preferred over the
     * argument, any data refreshed from the server survives recreation.
     */
    private static final String SAVED_INSTANCE_CLASS_OBJECT = "ScheduleClassDetail.SAVED_INSTANCE_CLASS_OBJECT";
    /**
     * Request codes passed to the login activity. onActivityResult handles all three the same way,
     * so they differ only in which button started the login.
     */
    private static final int LOGIN_CODE_SCHEDULE_CLASS_BOOK = 47802;
    private static final int LOGIN_CODE_SCHEDULE_CLASS_LIVE_EDIT = 47803;
    private static final int LOGIN_CODE_SCHEDULE_CLASS_BOOK_MULTIPLE = 47804;

    /**
     * The primary action button. updateClassButton resets its text, color, visibility and click
     * listener on every refresh, based on the class status.
     */
    private Button classButton;
    /**
     * The secondary button has two roles: booking recurring classes in the sign-up states, or
     * "check me in" in the signed-up states. updateClassButton hides it at the start of each
     * refresh.
     */
    private Button bookMultipleButton;
    private ClassHeaderWithStaffHelper classHeader;
    private TextView classDescription;
    /**
     * Carries the pending network request across fragment recreation. onCreate builds a new one
     * only when the field is still null, so an instance already set, for example by
     * loadRetainedData, is kept.
     */
    private BookingClassesViewDomain mBookingClassesViewDomain;
    /**
     * Set from the arguments, from saved state, or by the first retrieveClassDataFinished
     * response. Most methods dereference it without a check, so it must be set before the view is
     * shown.
     */
    @Nullable
    private ClassTypeObject classObject;
    /**
     * When true, getRestClassData fetches class data even if the gym does not allow mobile
     * sign-up. Login prompts set it to true, a successful login clears it, and the auto-click path
     * sets it to true again.
     */
    private boolean refreshClassVisits;
    /**
     * When true, the next successful retrieveClassDataFinished clicks classButton once and then
     * clears the flag. It is set from the arguments, after a successful login, or when another
     * fragment reports FRAGMENT_SUCCESS.
     */
    private boolean autoSignUp = false;
    /**
     * Assigned in onResume. updateClassButton, cancel handling and the alarm code read this field
     * rather than the singleton, so they rely on onResume having run first.
     */
    private CredentialsManager credentialsManager;
    /**
     * The cancel status fetched for a signed-up visit. Null means it has not been fetched yet, and
     * updateClassButton requests it while it stays null. For status 16 it decides whether
     * cancelling counts as late.
     */
    private VisitCancelStatus status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments may be absent. In that case classObject stays null here, and only saved state
        // in onCreateView can supply it.
        Bundle args = getArguments();
        if (args != null) {
            classObject = args.getParcelable(ARGS_CLASS);
            autoSignUp = args.getBoolean(ARGS_AUTO_BOOK, false);

            // Removing the key makes the auto-sign-up request fire once; a later recreation reads
            // the default false.
            if (args.containsKey(ARGS_AUTO_BOOK)) {
                args.remove(ARGS_AUTO_BOOK);
            }
        }

        // Reusing an existing view domain keeps its listener wiring and any request still in
        // flight. The same object is also the credentials source's consumer for booking calls.
        if (mBookingClassesViewDomain == null) {
            mBookingClassesViewDomain = new BookingClassesViewDomain(this, getFMAApplication().getCredentialsManager(), this);
        }

        // Each new instance starts without the forced-refresh override, so only the gym's mobile
        // sign-up setting decides the first fetch.
        refreshClassVisits = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_schedule_class_detail, container, false);
        // The saved copy wins over the argument copy, because the saved copy may carry status and
        // visits refreshed from the server.
        if (savedInstanceState != null) {
            classObject = savedInstanceState.getParcelable(SAVED_INSTANCE_CLASS_OBJECT);
        }

        classButton = (Button) v.findViewById(R.id.class_button);
        bookMultipleButton = (Button) v.findViewById(R.id.book_multiple);
        classDescription = (TextView) v.findViewById(R.id.class_detail);
        // The header helper owns the header views of this layout, and updateClassData feeds it the
        // class object on every refresh.
        classHeader = new ClassHeaderWithStaffHelper(this, v);
        FMAButtonHelper.setButtonBackgroundColor(classButton, ContextCompat.getColor(getActivity(), R.color.successAction));
        FMAButtonHelper.setButtonBackgroundColor(bookMultipleButton, ContextCompat.getColor(getActivity(), R.color.neutralAction));

        View classDetailBackground = v.findViewById(R.id.classDetailBackground);
        // adjustAlpha with 0.8f puts the background color at 80% opacity, so the screen behind
        // shows through slightly.
        classDetailBackground.setBackgroundDrawable(new ColorDrawable(ColorHelper.adjustAlpha(ContextCompat.getColor(getActivity(), R.color.classDetailTextBackground), 0.8f)));

        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        // The custom action bar view is installed each time the view is created. onResume shows it
        // and onPause hides it, so it appears only while this fragment is in front.
        activity.setActionBarCustomView(R.layout.schedule_detail_custom_navigation);
        IconTextView shareButton = (IconTextView) activity.getActionBarCustomView().findViewById(R.id.schedule_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share action does not need a dialog, and onShareButtonClick ignores its
                // argument, so null is passed.
                onShareButtonClick(null);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume because other methods use this field and it may not have been
        // set yet on a fresh instance.
        credentialsManager = getFMAApplication().getCredentialsManager();
        Bundle args = getArguments();
        // The flag is written by onRequestPermissionsResult when calendar permission is denied,
        // and removed as soon as it is read. While the key is present, this resume skips the
        // refresh entirely, even when the stored value is false.
        if (args != null && args.containsKey("CalendarHelper.ARG_SHOULD_POP_FRAGMENT")) {
            boolean shouldPopFragment = args.getBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
            args.remove("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
            if (shouldPopFragment) {
                ((MainNavigationActivity) getActivity()).popFragmentStack();
            }
        } else {
            // The view domain resumes and gets this fragment as its listener again before any new
            // request, so callbacks reach the current instance.
            mBookingClassesViewDomain.onResume();
            mBookingClassesViewDomain.setListener(this);
            // Draws the current local data at once; the fetch below redraws it when the response
            // arrives.
            updateClassData();
            MainNavigationActivity activity = (MainNavigationActivity) getActivity();
            activity.showActionBarCustomView();
            // A request started before pause or recreation is still running. The progress dialog
            // is shown again and no new fetch starts; the pending callback will hide the dialog.
            if (mBookingClassesViewDomain.isRequestPending()) {
                getDialogHelper().showModalProgressDialog(R.string.progress_dialog_processing_message);
            } else {
                // A success result left by another fragment is consumed by resetting it to
                // RESULT_CANCELED. It then turns on autoSignUp, so the fetch below repeats the
                // button action once.
                if (activity.getFragmentResult() == MainNavigationActivity.FRAGMENT_SUCCESS) {
                    activity.setFragmentResult(Activity.RESULT_CANCELED);
                    autoSignUp = true;
                }
                getRestClassData(classObject);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBookingClassesViewDomain != null) {
            mBookingClassesViewDomain.onPause();
        }

        // The dialog is hidden on pause even if a request is pending. onResume shows it again when
        // isRequestPending is still true.
        getDialogHelper().hideModalProgressDialog();
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        activity.hideActionBarCustomView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the possibly refreshed object, which onCreateView will prefer over the original
        // argument.
        outState.putParcelable(SAVED_INSTANCE_CLASS_OBJECT, classObject);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled login leaves refreshClassVisits and autoSignUp as they were and does nothing
        // else.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        MainNavigationActivity activity = (MainNavigationActivity) getActivity();

        switch (requestCode) {
            case LOGIN_CODE_SCHEDULE_CLASS_BOOK:
            case LOGIN_CODE_SCHEDULE_CLASS_LIVE_EDIT:
            case LOGIN_CODE_SCHEDULE_CLASS_BOOK_MULTIPLE:

                // Any result code other than RESULT_OK or RESULT_CANCELED falls through this
                // switch without an effect.
                if (resultCode == Activity.RESULT_OK) {
                    View view = getView();
                    if (view != null) {
                        Snackbar.make(view, R.string.now_you_are_logged_in, Snackbar.LENGTH_SHORT).show();
                    }

                    // The menu tabs are rebuilt after login, since the logged-in state has
                    // changed.
                    activity.updateMenuTabs();

                    // autoSignUp makes the next successful class fetch click the button again, so
                    // the action the user started before login completes by itself. With
                    // refreshClassVisits false, that fetch runs only if the gym allows mobile
                    // sign-up.
                    refreshClassVisits = false;
                    autoSignUp = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CalendarHelper.PERMISSIONS_REQUEST_CALENDAR: {
                // When the permission is granted, the classes stored by addClassesToCalendar are
                // read back from the arguments and added with popFragmentAfter false, so the
                // fragment stays open.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ArrayList<ClassTypeObject> classes = getArguments().getParcelableArrayList("CalendarHelper.SAVED_PERMISSION_OBJECT");
                    addClassesToCalendar(classes, false);
                } else {
                    // The arguments bundle is created if missing, so the pop flag has somewhere to
                    // live until onResume reads it.
                    Bundle fragmentArguments = getArguments();
                    if (fragmentArguments == null) {
                        fragmentArguments = new Bundle();
                        setArguments(fragmentArguments);
                    }
                    // pop this fragment on the next resume
                    fragmentArguments.putBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT", true);
                }
                break;

            }
            case EngageGeoFence.PERMISSIONS_REQUEST_GEOFENCE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The geofence registration broadcast goes out only after fine-location
                    // permission is granted; a denial does nothing.
                    sendGeofenceBroadcast();
                }
                break;
            }
            default: {
                // Request codes not handled here go to the base implementation.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Rebuilds the screen from classObject and must only be called once it is non-null. It is
     * called from onResume, after fetches, after check-in and after cancel-status results.
     */
    private void updateClassData() {
        GymSettings settings = CredentialsManager.getInstance(getActivity()).getGymInfo().getSettings();
        LocationMBOSettings mboSettings = CredentialsManager.getInstance(getActivity()).getMBOSettings();

        boolean classCanceled = classObject.isCancelled();
        // A missing location settings object means substitute staff are not shown in red.
        boolean isSubsInRed = mboSettings != null && mboSettings.getSubsInRed();

        SpannableStringBuilder classDescriptionText = new SpannableStringBuilder();
        if (classCanceled) {
            // The canceled notice, when present, leads the description.
            classDescriptionText.append(getString(R.string.class_has_been_canceled)).append("\n");
        }

        Application app = getFMAApplication();
        // The studio name is added only when the app serves more than one gym; a single-gym app
        // omits it.
        if (!app.hasOneGym()) {
            String studioName = classObject.getLocation().getName();
            classDescriptionText.append(Html.fromHtml(getString(R.string.class_location, studioName))).append("\n");
        }

        if (!StringUtil.isEmpty(classObject.getPrerequisiteNotes())) {
            // A blank line separates sections only when something comes before. For example, a
            // canceled class with prerequisites produces: notice, newline, blank line, bold title,
            // newline, notes, newline.
            if (classDescriptionText.length() > 0) {
                classDescriptionText.append("\n");
            }
            classDescriptionText.append(Html.fromHtml(String.format("<b>%1$s</b>", getString(R.string.prerequisiteNotesTitle))));
            classDescriptionText.append("\n");
            classDescriptionText.append(Html.fromHtml(classObject.getPrerequisiteNotes()));
            classDescriptionText.append("\n");
        }

        // The same separator rule applies before the description title. With no canceled notice,
        // no location line and no prerequisite notes, the text starts directly with the bold
        // title.
        if (classDescriptionText.length() > 0) {
            classDescriptionText.append("\n");
        }
        classDescriptionText.append(Html.fromHtml(String.format("<b>%1$s</b>", getString(R.string.classDescriptionTitle))));
        classDescriptionText.append("\n");
        classDescriptionText.append(Html.fromHtml(classObject.getDescription()));

        // LinkMovementMethod makes the links inside the HTML description clickable.
        classDescription.setMovementMethod(LinkMovementMethod.getInstance());
        classDescription.setText(classDescriptionText);

        // The header gets the same class, settings and red-substitute flag through both of its
        // setup methods.
        classHeader.setupWithClassData(classObject, settings, isSubsInRed);
        classHeader.setupWithClassObject(classObject, settings, isSubsInRed);
        // Button setup must come before enableUIElements. updateClassButton enables buttons
        // itself, and the next line can then disable everything for a canceled or full class.
        updateClassButton(classObject);

        boolean isClassFull = classObject != null && classObject.isFull();
        enableUIElements(!(classCanceled || isClassFull));
    }

    /**
     * Toggles the header, the description and both buttons together, so a canceled or full class
     * shows no active element.
     */
    private void enableUIElements(boolean enabled) {
        classHeader.setElementsEnabled(enabled);
        classDescription.setEnabled(enabled);
        classButton.setEnabled(enabled);
        bookMultipleButton.setEnabled(enabled);
    }

    /**
     * Maps the class status to the two buttons' text, color, visibility and listener. It runs on
     * every updateClassData call.
     */
    private void updateClassButton(final ClassTypeObject data) {
        // Visibility is reset first so that a previous status's visible secondary button or hidden
        // primary button does not carry over.
        classButton.setVisibility(View.VISIBLE);
        bookMultipleButton.setVisibility(View.GONE);
        // With no data, the primary button stays visible with whatever text and listener it had
        // before.
        if (data == null) {
            return;
        }

        // An Enrollment is checked against the workshop sign-up setting, and any other class type
        // against the class sign-up setting.
        boolean isEnrollmentType = data instanceof Enrollment;
        GymSettings settings = CredentialsManager.getInstance(getActivity()).getGymInfo().getSettings();
        boolean isLiveEdit = settings != null && settings.getEnableLiveEdit();
        // These Boolean getters may return null, and a null value counts as not allowed.
        boolean allowClassMobileSignup = settings != null && settings.isAllowMobileSignup() != null && settings.isAllowMobileSignup();
        boolean allowWorkshopMobileSignup = settings != null && settings.isAllowWorkshopsSignUp() != null && settings.isAllowWorkshopsSignUp();
        // If class or workshop is not mobile signup-able ignore the actual status
        int state = (isEnrollmentType && !allowWorkshopMobileSignup || (!isEnrollmentType && !allowClassMobileSignup)) ? 11 : data.getStatus().getId();
        // When the relevant mobile sign-up setting is off, the status is replaced with 11, which
        // goes to the add-to-calendar case. For example, an Enrollment with workshop sign-up
        // disabled ignores its server status and offers only "add to calendar".
        switch (state) {
            // Sign up cases
            case 1:
            case 3:
            case 4:
            case 7:
            case 8:
            case 10:
            case 18:
            case 20:
                // The default sign-up text and green color are set here; the live-edit branch
                // below replaces the text.
                classButton.setText(R.string.class_signup_button);
                FMAButtonHelper.setButtonBackgroundColor(classButton, ContextCompat.getColor(getContext(), R.color.successAction));

                // With live edit on, the click goes through subscriber verification, and
                // subscriberUserVerified then opens the station booking screen instead of booking
                // directly.
                if (isLiveEdit) {
                    GymLiveEdit liveEditData = credentialsManager.getGymInfo().getLiveEdit();
                    classButton.setText(liveEditData.getButtonName());
                    classButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!MBAuth.isLoggedIn()) { //if a user is not logged when it accesses to schedule class will be prompted to login
                                // The flag forces a data fetch even when mobile sign-up is off. A
                                // successful login clears it again in onActivityResult.
                                refreshClassVisits = true;
                                NavigationActivityHelper.startAuthenticationActivityForResult(ScheduleClassDetail.this, LOGIN_CODE_SCHEDULE_CLASS_LIVE_EDIT);
                            } else {
                                getDialogHelper().showModalProgressDialog(R.string.progress_dialog_processing_message);
                                // The progress dialog stays up until a verification callback such
                                // as subscriberUserVerified or userIsNotVerified hides it.
                                mBookingClassesViewDomain.verifyClientInSubscriber();
                            }
                        }
                    });
                } else {
                    // The recurring-booking button is offered when the gym allows recurring
                    // reservations, except for status 18, and it is hidden for an Enrollment even
                    // then.
                    if (settings != null && settings.isRecurringReservations() && state != 18) {
                        FMAButtonHelper.setButtonBackgroundColor(bookMultipleButton, ContextCompat.getColor(getContext(), R.color.neutralAction));
                        bookMultipleButton.setText(R.string.class_signup_book_recurring_classes);
                        bookMultipleButton.setVisibility(isEnrollmentType ? View.GONE : View.VISIBLE);
                        bookMultipleButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                onMultipleBookButtonClick();
                            }
                        });
                    }
                    // Enabled explicitly because an earlier status may have left this button
                    // disabled, for example a full class.
                    classButton.setEnabled(true);
                    classButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onSignUpButtonClick(data);
                        }
                    });
                }
                break;

            // Already signed up cases (cancel reservation)
            case 2:
            case 12:
            case 14:
            case 16:
                // The cancel status is requested only while it is unknown.
                // visitCancelableStatusSuccess stores it and calls updateClassData again, which
                // then skips this request, so the fetch does not repeat. This path reads
                // visits[0], so the signed-up class must carry at least one visit.
                if (status == null) {
                    getDialogHelper().showModalProgressDialog();
                    mBookingClassesViewDomain.isVisitCancelable(classObject.getVisits()[0].getSiteVisitId(), classObject.getLocation().getSiteId(), this);
                }

                classButton.setText(R.string.class_cancel_button);
                classButton.setEnabled(true);
                FMAButtonHelper.setButtonBackgroundColor(classButton, ContextCompat.getColor(getContext(), R.color.cancelAction));
                // The state is copied into a final local so the click listener can use it; it may
                // be 11 substituted above rather than the raw status.
                final int currentState = state;
                classButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean lateCancel = false;
                        // A class without visits ignores the cancel click.
                        if (data.getVisits().length > 0) {
                            // This check uses the raw status from data, not the possibly
                            // substituted state, so status 12 always shows the "call us" error
                            // instead of cancelling.
                            if (data.getStatus().getId() == 12) {
                                // this visit can't be cancelled from the app, show an error instead
                                String phoneNumber = credentialsManager.getGymInfo().getContact().getPhone();
                                // The phone line is prepended only when the gym has a non-empty
                                // contact number; otherwise the message is just the generic
                                // not-allowed text.
                                String message = "";
                                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                                    message = getString(R.string.class_cancel_not_allowed_call_us, phoneNumber) + "\n";
                                }
                                message += getString(R.string.class_cancel_not_allowed);
                                ApplicationException exception = new ApplicationException(message);
                                getDialogHelper().showErrorDialog(exception);
                            } else {
                                // Late cancel is decided this way: for status 16 with a known
                                // cancel status, it is late when the server said CANCELLABLE_LATE.
                                // Otherwise it is late only when the state is 14. For example,
                                // state 14 is late, state 2 is not, and 16 with no status yet
                                // fetched is not late.
                                final Visit classVisit = data.getVisits()[0];
                                lateCancel = (data.getStatus().getId() == 16 && status != null) ? (status == VisitCancelStatus.CANCELLABLE_LATE) : (currentState == 14);
                                // removeClientFromClass
                                cancelClass(classVisit.getSiteVisitId(), lateCancel);
                            }
                        }
                    }
                });

                // Check-in is offered only for classes with a known start time.
                if (!data.isClassTimeTBD()) {
                    boolean hasTimeAllowance = settings != null && settings.getSelfCheckinAlarmMin() != null;
                    // The allowance is in minutes, and the default constant applies when the gym
                    // sets none.
                    int geofenceTimeAllowance = hasTimeAllowance ? settings.getSelfCheckinAlarmMin() : AlarmUtils.DEFAULT_GEOFENCE_TIME_ALLOWANCE;

                    // For a 10-minute allowance, the limit is 60 × 1000 × 10 = 600000 ms. A class
                    // starting in 5 minutes (300000 ms) qualifies. A class that has already
                    // started gives a negative value and also qualifies.
                    long millisUntilStart = classObject.getStartDate().getTime() - System.currentTimeMillis();
                    boolean isWithinCheckinWindow = millisUntilStart < (60 * 1000 * geofenceTimeAllowance);
                    Visit visit = classObject.getVisits()[0];

                    // The button should display as Check Me In if:
                    // 1. The geofences are enabled
                    // 2. The class/workshop starts within the gym's check-in allowance (10 minutes by default)
                    // 3. The status of the session is not 16
                    // 4. The user has not been checked into the session already
                    if (credentialsManager.isGeofenceEnabled() && isWithinCheckinWindow && (state != 16) && !visit.isSignedIn()) {
                        // The secondary button is reused as a green "check me in" button.
                        // onCheckMeInButtonClick then checks in the class's visits.
                        bookMultipleButton.setText(R.string.class_check_me_in_button);
                        FMAButtonHelper.setButtonBackgroundColor(bookMultipleButton, ContextCompat.getColor(getContext(), R.color.successAction));
                        bookMultipleButton.setVisibility(View.VISIBLE);
                        bookMultipleButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onCheckMeInButtonClick();
                            }
                        });
                    }
                }
                break;

            case 6:
            case 17:
                // Statuses 6 and 17 both route through onSignUpButtonClick: 6 joins the waitlist,
                // and 17 goes through the payment check.
                classButton.setText(R.string.class_waitlist_button);
                classButton.setEnabled(true);
                FMAButtonHelper.setButtonBackgroundColor(classButton, ContextCompat.getColor(getContext(), R.color.successAction));
                classButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onSignUpButtonClick(data);
                    }
                });
                break;

            // Wait list cancel
            case 13:
                // Status 13 offers leaving the waitlist, after a confirmation dialog in
                // cancelWaitlist.
                classButton.setText(R.string.class_cancel_waitlist_button);
                classButton.setEnabled(true);
                FMAButtonHelper.setButtonBackgroundColor(classButton, ContextCompat.getColor(getContext(), R.color.cancelAction));
                classButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cancelWaitlist();
                    }
                });
                break;

            // Full cases (no signup)
            case 5:
            case 19:
                // A full class shows a disabled button. updateClassData also disables the whole
                // screen when isFull is true.
                classButton.setText(R.string.class_signup_button_full);
                classButton.setEnabled(false);
                break;

            case 9:
            case 11:    // Non mobile signup-able class
                // Status 9 and the substituted 11 offer adding the class to the device calendar
                // unless the gym disables it. INVISIBLE keeps the button's layout space, while
                // GONE would not.
                boolean isAddToCalendarDisabled = settings != null && settings.getDisableAddToCalendar() != null && settings.getDisableAddToCalendar();
                if (!isAddToCalendarDisabled) {
                    classButton.setText(R.string.class_add_to_calendar);
                    classButton.setVisibility(View.VISIBLE);
                    FMAButtonHelper.setButtonBackgroundColor(classButton, ContextCompat.getColor(getContext(), R.color.successAction));
                    classButton.setEnabled(true);
                    classButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAddClassToCalendarClick(classObject);
                        }
                    });
                } else {
                    classButton.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Hide the button for all statuses not handled above
                classButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Opens the live edit browser for this class and the signed-in client. It is reached from
     * subscriberUserVerified when live edit is enabled.
     */
    protected void openStationBookingIntegration() {
        GymLiveEdit liveEditData = credentialsManager.getGymInfo().getLiveEdit();
        ((MainNavigationActivity) getActivity()).addFragmentToStack(LiveEditBrowserFragment
                .getFragment(liveEditData, classObject.getId(), classObject.getClassTypeId(),
                        credentialsManager.getClientId()));
    }

    /**
     * Wraps the single class in a list and asks for the fragment to close after the calendar
     * confirmation, but only when permission is already granted. The permission path re-enters
     * with popFragmentAfter false.
     */
    protected void onAddClassToCalendarClick(final ClassTypeObject currentClass) {
        ArrayList<ClassTypeObject> selectedClasses = new ArrayList<>();
        selectedClasses.add(currentClass);
        addClassesToCalendar(selectedClasses, true);
    }

    /**
     * Decides the action from classObject's status, not from the data argument. Statuses without a
     * case here, such as 18 and 20, show the "call to sign up" error.
     */
    protected void onSignUpButtonClick(final ClassTypeObject data) {

        if (!MBAuth.isLoggedIn()) { //if a user is not logged in will be prompted to login.
            refreshClassVisits = true;
            NavigationActivityHelper.startAuthenticationActivityForResult(this, LOGIN_CODE_SCHEDULE_CLASS_BOOK);
        } else {
            GymSettings settings = CredentialsManager.getInstance(getActivity()).getGymInfo().getSettings();
            ApplicationException exception = null;
            switch (classObject.getStatus().getId()) {
                case 1:
                    // Status 1 books directly and status 6 joins the waitlist; both go through
                    // bookCrossRegionalClass with the waitlist flag.
                    asyncAddClientsToClasses(data.getId(), false);
                    break;
                case 3:
                    exception = new ApplicationException(getString(R.string.class_error_client_already_booked));
                    getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), exception);
                    break;

                case 4:
                    exception = new ApplicationException(getString(R.string.class_error_outside_schedule_window));
                    getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), exception);
                    break;

                case 6:
                    asyncAddClientsToClasses(data.getId(), true);
                    break;

                case 7:
                    exception = new ApplicationException(getString(R.string.class_error_client_already_in_waitlist));
                    getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), exception);
                    break;

                case 8:
                case 17:
                    // Payment is offered only when the buy-services tab is enabled and checkout is
                    // not disabled by the build constant. Verification then leads to
                    // goToBuyServices through subscriberUserVerified.
                    if (settings.getEnableBuyServicesTab() && !ApplicationConstants.CUSTOMIZATIONS_DISABLE_CHECKOUT) {
                        getDialogHelper().showModalProgressDialog(R.string.progress_dialog_processing_message);
                        mBookingClassesViewDomain.verifyClientInSubscriber();
                    } else {
                        exception = new ApplicationException(getString(R.string.class_error_no_payment_options));
                        getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), exception);
                    }
                    break;

                case 10:
                    exception = new ApplicationException(getString(R.string.class_error_client_dont_meet_prereqs));
                    getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), exception);
                    break;

                default:
                    exception = new ApplicationException(getString(R.string.action_call_to_sign_up));
                    getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), exception);
                    break;
            }
        }
    }

    /**
     * Requires login. A logged-in user gets the sign-up fragment for this class pushed on the
     * navigation stack.
     */
    protected void onMultipleBookButtonClick() {
        if (!MBAuth.isLoggedIn()) { //if a user is not logged in will be prompted to login.
            refreshClassVisits = true;
            NavigationActivityHelper.startAuthenticationActivityForResult(this, LOGIN_CODE_SCHEDULE_CLASS_BOOK_MULTIPLE);
        } else {
            ((MainNavigationActivity) getActivity()).addFragmentToStack(NavigationActivityHelper.getScheduleClassSignupFragment(classObject));
        }
    }

    /**
     * Hides any running progress dialog before asking the user. Only the positive button resends
     * the activation link, and the result is shown in a success or error dialog.
     */
    private void showNotVerifiedDialog() {
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showUserNotVerifiedDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        getDialogHelper().showModalProgressDialog(R.string.progress_dialog_processing_message);
                        mBookingClassesViewDomain.resendActivationLink(new ClientViewDomain.ClientActivationLinkListener() {
                            @Override
                            public void activationLinkSent(String email) {
                                getDialogHelper().hideModalProgressDialog();
                                getDialogHelper().showResendActivationLinkSuccess(email);
                            }

                            @Override
                            public void activationLinkFinishedWithError(Exception exception) {
                                getDialogHelper().hideModalProgressDialog();
                                getDialogHelper().showErrorDialog(exception);
                            }

                        });
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * The class and waitlist flag are put in the arguments only when a class is given, so a null
     * class opens the plain buy-services screen. The web-payments flag of the selected gym picks
     * which fragment is built.
     */
    private void goToBuyServices(ClassTypeObject unpaidClasses, boolean isWaitlist) {
        Bundle arg = new Bundle();
        if (unpaidClasses != null) {
            arg.putBoolean("BuyServicesFragment.ARG_IS_FOR_WAITLIST", isWaitlist);
            arg.putParcelable("BuyServicesFragment.ARG_CLASS", unpaidClasses);
        }

        // Which buy-services fragment is built depends on whether web payments are enabled for the
        // selected gym.
        Fragment buyServices = NavigationActivityHelper.getBuyServicesFragment(arg, getFMAApplication().isWebPaymentsEnabledForSelectedGym());
        ((MainNavigationActivity) getActivity()).addFragmentToStack(buyServices);
    }

    /**
     * Asks for confirmation first; only the positive button sends the removal, using the class's
     * stored waitlist id.
     */
    protected void cancelWaitlist() {
        String message = getString(R.string.class_remove_waitlist_warning_msg, classObject.getName());
        String title = getString(R.string.dialog_attention_title);
        getDialogHelper().showAlertYesNoDialog(title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        asyncRemoveWaitlistRequest(classObject.getWaitlistID());
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * The progress dialog shown here is hidden by removeFromWaitlistFinished or
     * removeFromWaitlistFinishedWithErrors.
     */
    protected void asyncRemoveWaitlistRequest(int waitlistID) {
        getDialogHelper().showModalProgressDialog(R.string.progress_dialog_processing_message);
        mBookingClassesViewDomain.removeFromWaitlist(waitlistID);
    }

    /**
     * Chooses the late or the normal warning text from lateCancel and passes the same flag on to
     * the removal request, so the server call and the message agree.
     */
    protected void cancelClass(final long visitId, final boolean lateCancel) {
        String message;
        if (lateCancel) {
            message = getString(R.string.class_late_cancel_warning_msg, classObject.getName());
        } else {
            message = getString(R.string.class_cancel_warning_msg, classObject.getName());
        }
        String title = getString(R.string.dialog_attention_title);
        getDialogHelper().showAlertYesNoDialog(title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        asyncRemoveClientFromClassRequest(visitId, lateCancel);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * The outcome comes back through removeClientFromClassFinished or
     * removeClientFromClassFinishedWithErrors, and both hide this progress dialog.
     */
    protected void asyncRemoveClientFromClassRequest(long visitId, boolean lateCancel) {
        mBookingClassesViewDomain.removeClientFromClass(visitId, lateCancel);
        getDialogHelper().showModalProgressDialog(R.string.progress_dialog_processing_message);
    }

    /**
     * Used for both booking and waitlisting. Success arrives in bookCrossRegionalClassesFinished
     * or waitlistCrossRegionalClassesFinished, and failure in bookingFinishedWithErrors.
     */
    protected void asyncAddClientsToClasses(Integer classId, boolean isWaitList) {
        getDialogHelper().showModalProgressDialog(R.string.progress_dialog_processing_message);
        mBookingClassesViewDomain.bookCrossRegionalClass(classId, isWaitList);
    }

    /**
     * Fetches fresh class data only when the gym allows mobile sign-up or refreshClassVisits is
     * set. Otherwise no request is made, no dialog appears and the screen keeps its local data. It
     * expects non-null gym settings and a non-null class.
     */
    protected void getRestClassData(final ClassTypeObject favClass) {
        GymSettings settings = CredentialsManager.getInstance(getActivity()).getGymInfo().getSettings();
        boolean mindbodyAllowMobileSignups = settings.isAllowMobileSignup() != null && settings.isAllowMobileSignup();

        if (mindbodyAllowMobileSignups || refreshClassVisits) {
            getDialogHelper().showModalProgressDialog(R.string.progress_dialog_checking_sign_up_message);
            mBookingClassesViewDomain.retrieveClassData(favClass.getId());
        }
    }

    /**
     * The analytics event is recorded before the dialog, with the class id, waitlist flag and
     * error message. A VolleyError is treated as a connection problem, and other errors show their
     * own message.
     */
    @Override
    public void bookingFinishedWithErrors(Exception error) {
        Map<String, String> parameters = new HashMap<>();
        // track in analytics
        int classID = classObject.getId();
        boolean isWaitList = classObject.isWaitlistable();
        parameters.put("classID", String.valueOf(classID));
        parameters.put("isWaitList", String.valueOf(isWaitList));
        parameters.put("ErrorMessage", error.getMessage());
        AnalyticsManager.getInstance().trackEvent("CrossRegionalAddClientsToClasses", parameters);

        if (error instanceof VolleyError) {
            getDialogHelper().hideModalProgressDialog();
            getDialogHelper().showConnectionErrorDialog();
        } else {
            getDialogHelper().hideModalProgressDialog();
            getDialogHelper().showErrorDialog(error);
        }
    }

    /**
     * The dialog is hidden first so the missing-fields prompt is not covered by the progress
     * overlay.
     */
    @Override
    public void userHasMissingRequiredFields() {
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showMissingRequiredFieldsDialog();
    }

    @Override
    public void userHasMissingBillingInfo() {
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showMissingBillingInformationDialog();
    }

    @Override
    public void removeFromWaitlistFinishedWithErrors(Exception error) {
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showConnectionErrorDialog();
    }

    /**
     * The ids are read for analytics before the waitlist fields are zeroed. The zeroed fields and
     * updateClassData redraw the screen at once, and dismissing the success dialog fetches the
     * class from the server.
     */
    @Override
    public void removeFromWaitlistFinished() {
        Map<String, String> parameters = new HashMap<>();

        int classID = classObject.getId();
        int waitlistID = classObject.getWaitlistID();

        parameters.put("classID", String.valueOf(classID));
        parameters.put("waitlistEntryID", String.valueOf(waitlistID));

        getDialogHelper().hideModalProgressDialog();

        // remove waitlist_ID
        classObject.setWaitlistID(0);
        classObject.setWaitlistPosition(0);
        updateClassData();

        String message = getString(R.string.dialog_has_been_removed_waitlist_message, classObject.getName());
        getDialogHelper().showSuccessDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getRestClassData(classObject);
            }
        });

        // track in analytics
        AnalyticsManager.getInstance().trackEvent("RemoveWaitlist", parameters);
    }

    @Override
    public void removeClientFromClassFinishedWithErrors(Exception error) {
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showConnectionErrorDialog();
    }

    /**
     * Records analytics, removes the class from the calendar when write permission exists, and
     * cancels this class's notification alarm when those notifications are enabled.
     */
    @Override
    public void removeClientFromClassFinished(boolean lateCancel) {
        getDialogHelper().hideModalProgressDialog();

        Map<String, String> parameters = new HashMap<>();
        parameters.put("classID", String.valueOf(classObject.getId()));
        parameters.put("lateCancel", String.valueOf(lateCancel));

        // CalendarHelper takes a list, so the one class is wrapped.
        List<ClassTypeObject> classList = new ArrayList<>();
        classList.add(classObject);

        // track in analytics
        AnalyticsManager.getInstance().trackEvent("RemoveClientsFromClasses", parameters);

        // This callback shows the final success dialog; dismissing that dialog fetches the class
        // again.
        DialogInterface.OnClickListener successDialogCallback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = getString(R.string.dialog_success_title);
                String message = getString(R.string.dialog_class_has_been_canceled_message, classObject.getName());
                getDialogHelper().showSuccessDialog(title, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getRestClassData(classObject);
                    }
                });
            }
        };

        // Remove from calendar
        int hasWriteCalendarPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR);
        // With permission, CalendarHelper runs the callback after removing the calendar entry.
        // Without permission, the callback runs at once with a null dialog and an immediate fetch
        // follows, so the data is requested again when the success dialog is dismissed.
        if (hasWriteCalendarPermission == PackageManager.PERMISSION_GRANTED) {
            CalendarHelper.removeClassesFromCalendar(getActivity(), classList, successDialogCallback);
        } else {
            successDialogCallback.onClick(null, 0);
            getRestClassData(classObject);
        }

        if (credentialsManager.areReviewNotificationsEnabled()) {
            // The selected gym's name is used when a gym is selected, and the app name otherwise.
            String gymName = getFMAApplication().getSelectedGym() != null ? getFMAApplication().getSelectedGym().getName() : getString(R.string.app_name);
            AlarmUtils.cancelReviewClassNotificationAlarm(getContext(), classObject.getId(), credentialsManager.getMasterLocationId(), gymName, classObject.getEndDate());
        }
    }

    @Override
    public void bookClassesFinished(Integer[] classIds, boolean isWaitList, AddClientsToClassesResponse response) {
    }

    @Override
    public void bookCrossRegionalClassesFinished(long classID) {
        // The callback may arrive after the fragment has left its activity, and then it does
        // nothing, because the dialog and getString calls need an attached fragment.
        if (!isDetached() && isAdded()) {
            getDialogHelper().hideModalProgressDialog();

            Map<String, String> parameters = new HashMap<>();
            parameters.put("classID", String.valueOf(classID));

            final ArrayList<ClassTypeObject> bookedClasses = new ArrayList<>();
            bookedClasses.add(classObject);

            String addCalendarButtonLabel = getString(R.string.booking_add_reminder);
            // The success dialog gets a close label and an add-reminder label. Its listener adds
            // the class to the calendar on the positive button and handles location permission and
            // geofence registration on the neutral button.
            SparseArray<CharSequence> buttonLabels = DialogHelper.createDialogsButtonsLabelsArray(getString(R.string.close), addCalendarButtonLabel, null);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Calendar adding from here passes popFragmentAfter false, so the
                            // detail screen stays open.
                            addClassesToCalendar(bookedClasses, false);
                            break;

                        case DialogInterface.BUTTON_NEUTRAL: {
                            // check if we have the permission before showing actual location update dialog
                            int hasFineLocationPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                            if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                                // When Android says a rationale should be shown, an info dialog
                                // explains the request and asks for permission on dismiss;
                                // otherwise the permission is requested at once.
                                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    String title = getString(R.string.permissions_request_title);
                                    String message = getString(R.string.permissions_request_location, getString(R.string.app_name));
                                    getDialogHelper().showInfoDialog(title, message, FontAwesomeIcons.fa_location_arrow, R.color.primaryAction, new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, EngageGeoFence.PERMISSIONS_REQUEST_GEOFENCE);
                                        }
                                    });
                                } else {
                                    requestPermissions( new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, EngageGeoFence.PERMISSIONS_REQUEST_GEOFENCE);
                                }
                            } else {
                                // send geofence update
                                sendGeofenceBroadcast();
                            }
                            break;
                        }
                    }
                }
            };

            String message = getString(R.string.dialog_now_you_registered_message, classObject.getName());
            // The fetch starts before the dialog so the button reflects the new booking behind the
            // dialog.
            getRestClassData(classObject);
            getDialogHelper().showSuccessDialog(message, buttonLabels, listener, this);

            if(credentialsManager.areReviewNotificationsEnabled()) {
                String gymName = getFMAApplication().getSelectedGym() != null ? getFMAApplication().getSelectedGym().getName() : getString(R.string.app_name);
                // Schedules a notification alarm tied to the class end date when those
                // notifications are enabled.
                AlarmUtils.addClassReviewNotificationAlarm(getContext(), classObject.getId(), credentialsManager.getMasterLocationId(), gymName, classObject.getEndDate());
            }

            // track in analytics
            AnalyticsManager.getInstance().trackEvent("CrossRegionalAddClientsToClasses", parameters);
        }
    }

    /**
     * Unlike the booking callback, this runs its dialog and fetch without checking whether the
     * fragment is still attached.
     */
    @Override
    public void waitlistCrossRegionalClassesFinished(long classID) {

        getDialogHelper().hideModalProgressDialog();

        Map<String, String> parameters = new HashMap<>();
        parameters.put("classID", String.valueOf(classID));
        getRestClassData(classObject);

        String message = getString(R.string.dialog_client_added_to_wait_list_message, classObject.getName());
        getDialogHelper().showSuccessDialog(message, null);

        // track in analytics
        AnalyticsManager.getInstance().trackEvent("CrossRegionalWaitlistClientsToClasses", parameters);
    }

    @Override
    public void retrieveClassDataFinishedWithErrors(Exception error) {
        // Any fetch failure is shown as a connection error, and the screen keeps its previous
        // data.
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showConnectionErrorDialog();
    }

    /**
     * Only the first element of the response is used. It is merged into the existing object
     * through updateClassObject, or becomes the object when none exists yet.
     */
    @Override
    public void retrieveClassDataFinished(ClassTypeObject[] response) {
        getDialogHelper().hideModalProgressDialog();
        if (response.length > 0) {

            if (classObject != null) {
                classObject.updateClassObject(response[0]);
            } else {
                classObject = response[0];
            }

            updateClassData();

            // refreshClassVisits is set before the automatic click, so a login or follow-up fetch
            // it triggers is forced through. autoSignUp is cleared so the click happens once.
            if (autoSignUp) {
                refreshClassVisits = true;
                autoSignUp = false; //reset autoSignUp
                classButton.performClick();
            }

        } else {
            // An empty response is reported as a server data error and leaves the current data
            // unchanged.
            ApplicationException e = new ApplicationException(getString(R.string.server_data_error));
            getDialogHelper().showErrorDialog(e);

        }
    }

    @Override
    public void onShareButtonClick(DialogInterface d) {
        // Shares the current class through an activity chooser built by ShareIntentHelper; the
        // dialog argument is ignored.
        getActivity().startActivity(ShareIntentHelper.createShareClassIntent(getActivity(), credentialsManager, classObject));
    }

    @Override
    public void retrieveClassScheduleSuccess(ClassSchedule schedule) {
        // nothing
    }

    @Override
    public void userIsNotVerified() {
        showNotVerifiedDialog();
    }

    /**
     * Sends all of the class's visits for check-in. checkInSucceed or checkInFailed hides the
     * dialog.
     */
    private void onCheckMeInButtonClick() {
        getDialogHelper().showModalProgressDialog(R.string.progress_dialog_processing_message);
        mBookingClassesViewDomain.checkinVisit(classObject.getVisits());
    }

    @Override
    public void checkInSucceed(Visit updatedVisit) {
        // The visits are replaced with the single updated visit, and the redraw uses its signed-in
        // state to decide whether "check me in" still shows.
        classObject.setVisits(new Visit[] {updatedVisit});
        updateClassData();
        getDialogHelper().hideModalProgressDialog();
    }

    @Override
    public void checkInFailed(Exception error) {
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showConnectionErrorDialog();
    }

    /**
     * Runs after verifyClientInSubscriber succeeds. Statuses 1, 6, 18 and 20 book through live
     * edit or executeBooking, and for executeBooking the progress dialog stays up for the booking
     * callbacks. Statuses 8 and 17 go to buy services, and any other status just hides the dialog.
     */
    @Override
    public void subscriberUserVerified() {
        switch (classObject.getStatus().getId()) {
            case 1:
            case 6:
            case 18:
            case 20:
                GymSettings settings = CredentialsManager.getInstance(getActivity()).getGymInfo().getSettings();
                // The settings are read without a null check here, unlike in updateClassButton.
                boolean isLiveEdit = settings.getEnableLiveEdit();
                if (isLiveEdit) {
                    openStationBookingIntegration();
                } else {
                    mBookingClassesViewDomain.executeBooking();
                }
                break;

            case 8:
            case 17:
                getDialogHelper().hideModalProgressDialog();
                goToBuyServices(classObject, false);
                break;
            default:
                getDialogHelper().hideModalProgressDialog();
                break;
        }
    }

    /**
     * With calendar write permission, the classes are added and, if popFragmentAfter is set, the
     * fragment is popped after the confirmation click. Without permission, the list is parked in
     * the arguments and permission is requested. onRequestPermissionsResult then re-enters with
     * popFragmentAfter false.
     */
    private void addClassesToCalendar(ArrayList<ClassTypeObject> classesToAddToCalendar, final boolean popFragmentAfter) {
        int hasWriteCalendarPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR);
        if (hasWriteCalendarPermission != PackageManager.PERMISSION_GRANTED) {
            Bundle fragmentArguments = getArguments();
            if (fragmentArguments == null) {
                fragmentArguments = new Bundle();
                setArguments(fragmentArguments);
            }
            // keep the classes in the arguments until the permission result arrives
            fragmentArguments.putParcelableArrayList("CalendarHelper.SAVED_PERMISSION_OBJECT", classesToAddToCalendar);

            // When Android says a rationale should be shown, an info dialog explains the request
            // first and asks for permission only once it is dismissed.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR)) {
                String title = getString(R.string.permissions_request_title);
                String message = getString(R.string.permissions_request_calendar, getString(R.string.app_name));
                getDialogHelper().showInfoDialog(title, message, FontAwesomeIcons.fa_calendar, R.color.primaryAction, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, CalendarHelper.PERMISSIONS_REQUEST_CALENDAR);
                    }
                });
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, CalendarHelper.PERMISSIONS_REQUEST_CALENDAR);
            }
        } else {
            // pass the permission check successfully, add class to calendar
            CalendarHelper.addClassesToCalendar(getActivity(), classesToAddToCalendar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (popFragmentAfter) {
                        ((MainNavigationActivity)getActivity()).popFragmentStack();
                    }
                }
            });
        }
    }

    /**
     * Asks GeofenceRegistrationReceiver, through an app broadcast, to register geofences.
     */
    private void sendGeofenceBroadcast() {
        Intent registerGeofence = new Intent(GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER);
        getActivity().sendBroadcast(registerGeofence);
    }

    @Override
    public void visitCancelableStatusSuccess(VisitCancelModel status) {
        // The server's isCancellable integer is used as an ordinal into
        // VisitCancelStatus.values(), so 0 maps to the first constant, 1 to the second, and so on.
        // A value outside the enum's range throws ArrayIndexOutOfBoundsException. The redraw that
        // follows will not request the status again.
        this.status = VisitCancelStatus.values()[status.isCancellable];
        updateClassData();
        getDialogHelper().hideModalProgressDialog();
    }

    /**
     * status stays null after an error, so the next updateClassData in a signed-up state asks
     * again.
     */
    @Override
    public void visitCancelableStatusError(Exception e) {
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showErrorDialog(e);
    }

    /**
     * Stores the view domain under its runtime simple class name. That name matches the key
     * loadRetainedData reads when the object is exactly a BookingClassesViewDomain.
     */
    @Override
    public Map<String, Object> createRetainedData() {
        HashMap<String, Object> retainedData = new HashMap<>();
        retainedData.put(mBookingClassesViewDomain.getClass().getSimpleName(), mBookingClassesViewDomain);

        return retainedData;
    }

    @Override
    public void loadRetainedData(@NonNull Map<String, Object> retainedData) {
        // Replaces the current view domain with the retained one. A missing entry sets the field
        // to null, and onCreate builds a new one if it runs afterwards.
        mBookingClassesViewDomain = (BookingClassesViewDomain) retainedData.get(BookingClassesViewDomain.class.getSimpleName());
    }
}
