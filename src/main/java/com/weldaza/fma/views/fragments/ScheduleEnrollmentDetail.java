/*
 * Displays one class schedule enrollment and lets the user book it or add it to the device
 * calendar. onCreate takes the enrollment from the arguments or the saved state and creates a
 * BookingEnrollmentsViewDomain. onResume fills the header, description and button, and may start a
 * booking automatically. Booking results come back through the domain listener callbacks, which
 * hide the progress dialog and show a success, error or verification dialog. Permission requests
 * leave a pending calendar object or a pop flag in the fragment arguments, which
 * onRequestPermissionsResult and onResume read later, and the booking domain is carried across
 * recreation through the retained-data methods.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.app.EngageDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.weldaza.fma.domain.view.BookingEnrollmentsViewDomain;
import com.weldaza.fma.domain.view.ClientViewDomain;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.geofence.EngageGeoFence;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Location;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Acts as the booking domain's listener, so each booking outcome arrives in one of the callbacks
 * below, and as a retained-data repository, so the domain object and any request in flight outlive
 * the fragment instance.
 */
public class ScheduleEnrollmentDetail extends FMAFragment implements BookingEnrollmentsViewDomain.BookingEnrollmentsDomainListener, RetainedFragment.RetainedFragmentDataRepository {
    /**
     * Argument key for the enrollment; onCreate reads it and then removes it.
     */
    public static final String ARG_ENROLLMENT = "ScheduleEnrollmentDetail.ARG_ENROLLMENT";
    /**
     * Saved-state key for the enrollment; when present in onCreate it replaces whatever the
     * arguments supplied.
     */
    private static final String SAVED_ENROLLMENT = "ScheduleEnrollmentDetail.SAVED_ENROLLMENT";
    /**
     * Read only when ARG_ENROLLMENT is also present, and removed at the same time.
     */
    public static final String ARG_AUTO_SIGN_UP = "ScheduleEnrollmentDetail.ARG_AUTO_SIGN_UP";

    /**
     * Request code for the login activity; onActivityResult matches it to retry the booking once
     * the login succeeds.
     */
    public static final int LOGIN_ENROLLMENT_BOOK = 47806;
    /**
     * When true, onResume starts a booking as long as no request is pending; every booking result
     * resets it to false, and while it is true a missing payment option shows an error instead of
     * opening the purchase screen.
     */
    private boolean autoSignup = false;

    private ClassHeaderWithStaffHelper classHeader;
    private Button classButton;
    private TextView classDescription;

    /**
     * The schedule shown on screen; updateEnrollmentData and the booking, share and calendar
     * actions all dereference it, so it must be set by the time onResume runs.
     */
    private ClassSchedule enrollment;

    private CredentialsManager credentialsManager;

    /**
     * May be replaced by loadRetainedData, so the code always reads this field and never keeps its
     * own copy of the domain.
     */
    private BookingEnrollmentsViewDomain mBookingViewDomain;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(ARG_ENROLLMENT)) {
                enrollment = args.getParcelable(ARG_ENROLLMENT);
                // The keys are removed because the arguments bundle is restored with the fragment.
                // A recreated instance therefore neither repeats the automatic sign-up nor
                // re-reads the enrollment, which comes from the saved state instead.
                args.remove(ARG_ENROLLMENT);

                // getBoolean yields false when the key is missing, so automatic sign-up stays off
                // unless the caller asks for it.
                autoSignup = args.getBoolean(ARG_AUTO_SIGN_UP);
                args.remove(ARG_AUTO_SIGN_UP);
            }
        }

        // The saved copy takes priority over the arguments.
        if (savedInstanceState != null) {
            enrollment = savedInstanceState.getParcelable(SAVED_ENROLLMENT);
        }

        credentialsManager = getFMAApplication().getCredentialsManager();

        // Only built when no instance exists yet, so an instance that is already set, such as one
        // from loadRetainedData, is kept together with its pending request.
        if (mBookingViewDomain == null) {
            mBookingViewDomain = new BookingEnrollmentsViewDomain(this, credentialsManager, this);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_schedule_enrollment_detail, container, false);

        classHeader = new ClassHeaderWithStaffHelper(this, v);
        classDescription = (TextView) v.findViewById(R.id.class_detail);
        classButton = (Button) v.findViewById(R.id.class_button);

        View classDetailBackground = v.findViewById(R.id.class_detail_background);
        // Tints the panel behind the description with the theme colour at 80% opacity.
        classDetailBackground.setBackgroundDrawable(new ColorDrawable(ColorHelper.adjustAlpha(ContextCompat.getColor(getActivity(), R.color.classDetailTextBackground), 0.8f)));

        // The host must be a MainNavigationActivity; the share button is looked up in the custom
        // action bar view that is installed just below.
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        activity.setActionBarCustomView(R.layout.schedule_detail_custom_navigation);

        IconTextView shareButton = (IconTextView) activity.getActionBarCustomView().findViewById(R.id.schedule_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareButtonClick();
            }
        });

        FMAButtonHelper.setButtonBackgroundColor(classButton, ContextCompat.getColor(getContext(), R.color.successAction));

        return v;
    }

    /**
     * If a permission was just denied, the fragment pops itself instead of refreshing. Otherwise
     * it re-binds to the domain, redraws, and then either restores the progress dialog for a
     * pending request or starts an automatic booking.
     */
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        // The flag is written by the denied branches of onRequestPermissionsResult; removing it
        // makes the pop happen only once.
        if (args != null && args.containsKey("CalendarHelper.ARG_SHOULD_POP_FRAGMENT")) {
            boolean shouldPopFragment = args.getBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
            args.remove("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");

            if (shouldPopFragment) {
                ((MainNavigationActivity) getActivity()).popFragmentStack();
            }
        } else {
            // Looked up again because onCreate may have run on another instance, whose manager the
            // retained domain does not replace.
            credentialsManager = getFMAApplication().getCredentialsManager();
            mBookingViewDomain.onResume();
            // Re-attaches this fragment as the listener, which matters when the domain was
            // retained from a destroyed instance.
            mBookingViewDomain.setListener(this);

            updateEnrollmentData();

            MainNavigationActivity activity = (MainNavigationActivity) getActivity();
            activity.showActionBarCustomView();

            // onPause hid the progress dialog, so it is shown again while the request is still
            // running, and no second booking is started.
            if (mBookingViewDomain.isRequestPending()) {
                getDialogHelper().showModalProgressDialog(R.string.progress_dialog_processing_message);
            } else {

                //Handle the fragment result that requests an automatic sign up
                if (activity.getFragmentResult() == MainNavigationActivity.FRAGMENT_SUCCESS) {
                    //reset the result
                    activity.setFragmentResult(Activity.RESULT_CANCELED);
                    // A success result left on the activity turns on automatic booking. The result
                    // is reset to RESULT_CANCELED first so that it triggers only one booking.
                    autoSignup = true;
                }

                if (autoSignup) {
                    onBookButtonClick();
                }
            }
        }
    }

    public void onPause() {
        super.onPause();
        // Hidden here so the dialog does not outlive the visible fragment; onResume shows it again
        // if the request is still pending.
        getDialogHelper().hideModalProgressDialog();

        mBookingViewDomain.onPause();

        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        activity.hideActionBarCustomView();
    }

    public void onSaveInstanceState(Bundle outState) {
        // Lets onCreate restore the enrollment after the arguments copy has been removed.
        outState.putParcelable(SAVED_ENROLLMENT, enrollment);
        super.onSaveInstanceState(outState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        switch (requestCode) {
            case LOGIN_ENROLLMENT_BOOK:
                // Only a successful login retries the booking; a cancelled login leaves the screen
                // as it was.
                if (resultCode == Activity.RESULT_OK) {
                    View view = getView();
                    if (view != null) {
                        Snackbar.make(view, R.string.now_you_are_logged_in, Snackbar.LENGTH_SHORT).show();
                    }
                    // Refreshes the menu tabs for the now-signed-in user before the booking is
                    // attempted again.
                    activity.updateMenuTabs();
                    onBookButtonClick();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CalendarHelper.PERMISSIONS_REQUEST_CALENDAR: {
                // On a grant, the schedule that addEnrollmentToCalendar stored in the arguments is
                // added to the calendar. Those arguments are never null here, because that method
                // created them before it asked for the permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Bundle args = getArguments();
                    ClassSchedule permissionObject = args.getParcelable("CalendarHelper.SAVED_PERMISSION_OBJECT");
                    addEnrollmentToCalendar(permissionObject);
                } else {
                    //Permission rejected, pop this fragment on resume
                    Bundle args = getArguments();
                    // On a denial, the arguments are created if missing and the pop flag is set,
                    // so onResume closes the fragment.
                    if (args == null) {
                        args = new Bundle();
                        setArguments(args);
                    }
                    args.putBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT", true);
                }
                // This case returns without calling super, whereas the geofence case breaks out to
                // the super call.
                return;
            }
            // Reached from the location request in the booking success dialog; a grant registers
            // the geofence through the broadcast.
            case EngageGeoFence.PERMISSIONS_REQUEST_GEOFENCE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Send a broadcast to register geofence
                    sendGeofenceBroadcast();
                } else {
                    //Permission rejected, pop this fragment on resume
                    Bundle args = getArguments();
                    if (args == null) {
                        args = new Bundle();
                        setArguments(args);
                    }
                    args.putBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT", true);
                }
                break;
            }
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void shareButtonClick() {
        startActivity(ShareIntentHelper.createShareEnrollmentIntent(getActivity(), enrollment));
    }

    /**
     * Rebuilds the header, the description text and the button from the enrollment and the gym
     * settings, then enables or disables them all by availability.
     */
    private void updateEnrollmentData() {
        GymSettings gymSettings = CredentialsManager.getInstance(getActivity()).getGymInfo().getSettings();

        classHeader.setupWithClassSchedule(enrollment, gymSettings);

        ClassDescription desc = enrollment.getClassDescription();

        // A null availability counts as unavailable.
        boolean isAvailable = enrollment.getIsAvailable() != null && enrollment.getIsAvailable();


        // The text is built as the location line, then a prerequisites block, then a blank line,
        // then the titled description; Html.fromHtml keeps markup from the server strings.
        SpannableStringBuilder classDescriptionText = new SpannableStringBuilder();
        // class location
        Location classLocation = enrollment.getLocation();
        if (classLocation != null) {
            String studioName = classLocation.getName();
            classDescriptionText.append(Html.fromHtml(getString(R.string.class_location, studioName))).append("\n");
        }

        // prerequisites
        // line break above prerequisite notes
        if (classDescriptionText.length() > 0 && desc != null && !StringUtil.isEmpty(desc.getPrereq())) {
            classDescriptionText.append("\n");
            classDescriptionText.append(Html.fromHtml(String.format("<b>%1$s</b>", getString(R.string.prerequisiteNotesTitle))));
            classDescriptionText.append("\n");
            classDescriptionText.append(Html.fromHtml(desc.getPrereq()));
            classDescriptionText.append("\n");
        }

        // line break above class description
        if (classDescriptionText.length() > 0) {
            classDescriptionText.append("\n");
        }

        // class description
        if (desc != null && !StringUtil.isEmpty(desc.getDescription())) {
            classDescriptionText.append(Html.fromHtml(String.format("<b>%1$s</b>", getString(R.string.classDescriptionTitle))));
            classDescriptionText.append("\n");
            classDescriptionText.append(Html.fromHtml(desc.getDescription()));
            // Makes links in the HTML description clickable; it is set only when a description
            // exists.
            classDescription.setMovementMethod(LinkMovementMethod.getInstance());
        }

        classDescription.setText(classDescriptionText);

        updateClassButton(enrollment);

        // Runs after updateClassButton and applies the same availability to the button, so both
        // agree.
        enableUIElements(isAvailable);
    }

    private void enableUIElements(boolean enabled) {
        classHeader.setElementsEnabled(enabled);
        classDescription.setEnabled(enabled);
        classButton.setEnabled(enabled);
    }

    /**
     * Picks one of three modes from the gym settings. A workshop sign-up setting makes the button
     * book; otherwise it adds to the calendar unless that is disabled, in which case it is hidden.
     * Null settings count as false.
     */
    private void updateClassButton(final ClassSchedule classSchedule) {
        GymSettings gymSettings = CredentialsManager.getInstance(getActivity()).getGymInfo().getSettings();

        boolean allowWorkshopSignup = (gymSettings.isAllowWorkshopsSignUp() != null && gymSettings.isAllowWorkshopsSignUp());
        boolean isAvailable = classSchedule.getIsAvailable() != null && classSchedule.getIsAvailable();
        boolean isAddToCalendarDisabled = (gymSettings.getDisableAddToCalendar() != null && gymSettings.getDisableAddToCalendar());

        classButton.setEnabled(isAvailable);

        // Made visible first so each refresh decides afresh; only the last branch hides it.
        classButton.setVisibility(View.VISIBLE);
        if (allowWorkshopSignup) {
            classButton.setText(R.string.enrollment_book_workshop);
            classButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBookButtonClick();
                }
            });
        } else {
            if (!isAddToCalendarDisabled) {
                classButton.setText(R.string.class_add_to_calendar);
                classButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAddEnrollmentToCalendarClick(classSchedule);
                    }
                });
            } else {
                classButton.setVisibility(View.GONE);
            }
        }
    }

    protected void onAddEnrollmentToCalendarClick(ClassSchedule classSchedule) {
        addEnrollmentToCalendar(classSchedule);
    }

    /**
     * Anonymous users are sent to login, and onActivityResult calls this method again on success.
     * Other users get a progress dialog while the domain books, and the outcome reaches one of the
     * listener callbacks.
     */
    protected void onBookButtonClick() {
        if (credentialsManager.isAnonymousUser()) {
            NavigationActivityHelper.startAuthenticationActivityForResult(this, LOGIN_ENROLLMENT_BOOK);
        } else {
            getDialogHelper().showModalProgressDialog(R.string.progress_dialog_processing_message);
            mBookingViewDomain.bookEnrollments(enrollment);
        }
    }

    /**
     * The positive button resends the activation link, with a progress dialog until the result
     * arrives; any other button only closes the dialog.
     */
    private void showNotVerifiedDialog() {
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showUserNotVerifiedDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    getDialogHelper().showModalProgressDialog();
                    mBookingViewDomain.resendActivationLink(new ClientViewDomain.ClientActivationLinkListener() {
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
                }
            }
        });
    }

    @Override
    public void bookingFinishedWithErrors(Exception exception) {
        //Handle failed session scenario
        if (exception instanceof VolleyError) {
            getDialogHelper().hideModalProgressDialog();
            getDialogHelper().showConnectionErrorDialog();
        } else {
            getDialogHelper().hideModalProgressDialog();
            getDialogHelper().showErrorDialog(exception);
        }
    }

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
    public void bookingEnrollmentFinishedSuccessfully(final ClassSchedule classSchedule, AddClientsToEnrollmentsResponse response) {
        getDialogHelper().hideModalProgressDialog();

        // The client ID, schedule ID and response status are logged for every outcome; on failure
        // the merged error text is added.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("clientID", String.valueOf(MBAuth.getUser().getId()));
        parameters.put("classScheduleID", String.valueOf(classSchedule.getId()));
        parameters.put("API response Status", response.getStatus());

        if (response.isSuccess()) {
            //Send a broadcast to register geofence
            Intent registerGeofence = new Intent(GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER);
            // A successful booking always requests geofence registration, whichever dialog button
            // is pressed later.
            getActivity().sendBroadcast(registerGeofence);

            List<ClassSchedule> classes = response.getEnrollments();

            // The success dialog describes the first enrollment returned, not the schedule that
            // was passed in.
            final ClassSchedule classData = classes.get(0);

            String message = getString(R.string.enrollment_booked_success, classData.getClassDescription().getName());
            String addCalendarButtonLabel = getString(R.string.booking_add_reminder);

            SparseArray<CharSequence> buttonLabels = DialogHelper.createDialogsButtonsLabelsArray(getString(R.string.close), addCalendarButtonLabel, null);

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button adds the booked class to the calendar; the neutral
                    // button sets up location access for the geofence.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            onAddEnrollmentToCalendarClick(classData);
                            break;
                        case DialogInterface.BUTTON_NEUTRAL:
                            int status = ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION");
                            if (status != PackageManager.PERMISSION_GRANTED) {
                                // When Android advises a rationale, it is shown first and the
                                // permission is requested only after that dialog is dismissed; the
                                // answer arrives in onRequestPermissionsResult.
                                if (shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                                    String title = getString(R.string.permissions_request_title);
                                    String message = getString(R.string.permissions_request_location, getString(R.string.app_name));
                                    getDialogHelper().showInfoDialog(title, message, FontAwesomeIcons.fa_location_arrow, R.color.primaryAction, new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, EngageGeoFence.PERMISSIONS_REQUEST_GEOFENCE);
                                        }
                                    });
                                } else {
                                    requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, EngageGeoFence.PERMISSIONS_REQUEST_GEOFENCE);
                                }
                            } else {
                                // With permission already granted, the broadcast is sent at once
                                // and the fragment closes.
                                sendGeofenceBroadcast();//Already have permission
                                ((MainNavigationActivity) getActivity()).popFragmentStack();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

            EngageDialog.OnShareButtonClickListener shareButtonListener = new EngageDialog.OnShareButtonClickListener() {
                @Override
                public void onShareButtonClick(DialogInterface d) {
                    shareButtonClick();
                }
            };

            getDialogHelper().showSuccessDialog(message, buttonLabels, listener, shareButtonListener);

        } else {
            int messageResource = response.getHumanizedMessageResource();
            // A missing payment option opens the purchase screen with this schedule, but only if
            // the gym enables the buy-services tab and the booking was not automatic. Otherwise,
            // or when the gym info is null, an error dialog is shown.
            if (messageResource == R.string.class_error_no_payment_options) {
                GymSettings gymSettings = CredentialsManager.getInstance(Application.getInstance()).getGymInfo() != null ?
                        CredentialsManager.getInstance(Application.getInstance()).getGymInfo().getSettings() : null;
                boolean buyServicesEnabled = gymSettings != null ? gymSettings.getEnableBuyServicesTab() : false;
                if (buyServicesEnabled && !autoSignup) {
                    Bundle purchaseArgs = new Bundle();
                    purchaseArgs.putParcelable("BuyServicesFragment.ARG_ENROLLMENT", classSchedule);
                    boolean isPaymentsEnabled = getFMAApplication().isWebPaymentsEnabledForSelectedGym();
                    Fragment purchaseFragment = NavigationActivityHelper.getBuyServicesFragment(purchaseArgs, isPaymentsEnabled);
                    ((MainNavigationActivity) getActivity()).addFragmentToStack(purchaseFragment);
                } else {
                    String msg = Application.getInstance().getString(R.string.class_error_no_payment_options);
                    ApplicationException exception = new ApplicationException(msg);
                    getDialogHelper().showErrorDialog(exception);
                }
            } else
                // Check if we're not showing any resource, then pre-pend the message string
                if (messageResource != R.string.empty_message) {
                    ApplicationException appException = new ApplicationException(getString(messageResource));
                    getDialogHelper().showErrorDialog(appException);
                } else {
                    ApplicationException appException = new ApplicationException(getString(R.string.class_signup_error_message, response.getMergedErrorMessages()));
                    getDialogHelper().showErrorDialog(appException);
                }
            parameters.put("ErrorMessage", response.getMergedErrorMessages());
        }
        AnalyticsManager.getInstance().trackEvent("AddClientsToEnrollments", parameters);
        // Cleared after every result so the next onResume does not book again.
        autoSignup = false;
    }

    @Override
    public void userIsNotVerified() {
        showNotVerifiedDialog();
    }

    /**
     * Without calendar permission, the schedule is parked in the arguments and permission is
     * requested, with a rationale dialog first when advised; the grant handler resumes from there.
     * With permission, the event is added and the fragment closes when the resulting dialog is
     * clicked.
     */
    private void addEnrollmentToCalendar(ClassSchedule classData) {
        int status = ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_CALENDAR");

        //First check if we will have to ask for permissions
        if (status != PackageManager.PERMISSION_GRANTED) {
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
                setArguments(args);
            }
            // Stored in the arguments because the permission result arrives in a separate
            // callback, and possibly in a recreated instance.
            args.putParcelable("CalendarHelper.SAVED_PERMISSION_OBJECT", classData);
            if (shouldShowRequestPermissionRationale("android.permission.WRITE_CALENDAR")) {
                String title = getString(R.string.permissions_request_title);
                String message = getString(R.string.permissions_request_calendar, getString(R.string.app_name));
                getDialogHelper().showInfoDialog(title, message, FontAwesomeIcons.fa_calendar, R.color.primaryAction, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{"android.permission.WRITE_CALENDAR"}, CalendarHelper.PERMISSIONS_REQUEST_CALENDAR);
                    }
                });
            } else {
                requestPermissions(new String[]{"android.permission.WRITE_CALENDAR"}, CalendarHelper.PERMISSIONS_REQUEST_CALENDAR);
            }
        } else {
            CalendarHelper.addEnrollmentToUserCalendar(getActivity(), classData, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainNavigationActivity) getActivity()).popFragmentStack();
                }
            });
        }
    }


    private void sendGeofenceBroadcast() {
        //Send a broadcast to register geofence.
        Intent registerGeofence = new Intent(GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER);
        getActivity().sendBroadcast(registerGeofence);
    }

    @Override
    public Map<String, Object> createRetainedData() {
        HashMap<String, Object> retainedData = new HashMap<String, Object>();
        retainedData.put(mBookingViewDomain.getClass().getSimpleName(), mBookingViewDomain);

        return retainedData;
    }

    @Override
    public void loadRetainedData(@NonNull Map<String, Object> retainedData) {
        Timber.d("Loading retained Fragment Data %1$s", retainedData);
        // Replaces the field with the retained domain, including any request still in flight; the
        // listener is re-attached in onResume.
        mBookingViewDomain = (BookingEnrollmentsViewDomain) retainedData.get(BookingEnrollmentsViewDomain.class.getSimpleName());
    }
}
