/*
 * Shows the details of one bookable appointment slot as a small list of rows (location, start
 * time, end time, notes), and lets the user book it, cancel an existing visit, share it, or add it
 * to the device calendar. Server work goes through a BookingAppointmentsViewDomain, which reports
 * back through the listener methods here; each result either shows a dialog or ends in
 * updateAppointmentData, which rebuilds the header, rows and action button from the shared fields
 * scheduleItem, visitItem, times, selectedStartTime, notes and status. onCreate must set
 * scheduleItem before onCreateView builds the rows, and onResume then decides whether to sign up
 * automatically, fetch session times or just refresh. Calendar permission results come back
 * through onRequestPermissionsResult, which talks to onResume and addToCalendar through keys
 * stored in the fragment arguments.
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
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.domain.view.BookingAppointmentsViewDomain;
import com.weldaza.fma.domain.view.ClientViewDomain;
import com.weldaza.fma.domain.view.VisitViewDomain;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Time;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReservationCellInfo;
import com.weldaza.fma.util.AlarmUtils;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.util.ShareIntentHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.ReservationArrayAdapter;
import com.weldaza.fma.views.fragments.dialogs.EditTextFragmentDialog;
import com.weldaza.fma.views.fragments.dialogs.StringPickerDialogFragment;
import com.weldaza.fma.views.fragments.helpers.ClassHeaderWithStaffHelper;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.galrelor.domain.VisitCancelStatus;
import com.galrelor.domain.apiModels.VisitCancelModel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * The ScheduleAppointmentDetailFragment is responsible for presenting all details for a MindBody appointment/class
 * and if any settings are available, allow the user to sign up for the appointment.
 */
public class ScheduleAppointmentDetailFragment extends FMAFragment implements AdapterView.OnItemClickListener, BookingAppointmentsViewDomain.BookingAppointmentsDomainListener,
        RetainedFragment.RetainedFragmentDataRepository, VisitViewDomain.VisitCancelStatusListener {

    /**
     * Request code for the authentication activity started by onSignUpButtonClick for anonymous
     * users; onActivityResult matches it and re-runs the sign up when the login returns RESULT_OK.
     */
    public static final int LOGIN_APPOINTMENT_BOOK = 47805;
    /**
     * Argument key for an appointment to sign up for automatically
     */
    public static final String ARGS_APPOINTMENT = "ScheduleAppointmentDetailFragment.ARGS_APPOINTMENT";

    /* Dialog Ids */
    private static final int START_TIME_DIALOG_ID = 1;
    /**
     * Dialog ids are list row positions: onItemClick passes the clicked position straight to
     * getDialogFragment, so 1 is the start-time row and 3 is the notes row built in
     * setupOptionsList. When the notes row is dropped the list has only three rows and id 3 is
     * never reached.
     */
    private static final int ADD_NOTE_DIALOG_ID = 3;

    /* Saved State Keys */
    private static final String SAVED_SCHEDULE_ITEM = "ScheduleAppointmentDetailFragment.SAVED_SCHEDULE_ITEM";
    /**
     * Keys written by onSaveInstanceState and read back in onCreate, where the restored values
     * replace anything taken from the arguments.
     */
    private static final String SAVED_VISIT = "ScheduleAppointmentDetailFragment.SAVED_VISIT";
    private static final String SAVED_SCHEDULE_TIMES = "ScheduleAppointmentDetailFragment.SAVED_SCHEDULE_TIMES";
    private static final String SAVED_SELECTED_START_TIME = "ScheduleAppointmentDetailFragment.SAVED_SELECTED_START_TIME";
    private static final String SAVED_NOTES = "ScheduleAppointmentDetailFragment.SAVED_NOTES";
    /**
     * The cancel status is stored as its enum ordinal and only when it is non-null, so onCreate
     * treats a missing key (default -1) as "not yet fetched".
     */
    private static final String SAVED_CANCEL_STATUS = "ScheduleAppointmentDetailFragment.SAVED_CANCEL_STATUS";
    /**
     * Used to retrieve the ScheduleItem from the fragment arguments
     */
    public static final String ARGS_SCHEDULE_ITEM = "ScheduleAppointmentDetailFragment.ARGS_SCHEDULE_ITEM";
    /**
     * Used to retrieve the Visit from the fragment arguments
     */
    public static final String ARGS_VISIT_ITEM = "ScheduleAppointmentDetailFragment.ARGS_VISIT_ITEM";
    /**
     * Short, locale-dependent time format used for every time shown in the rows and in the
     * start-time picker, so the preselected string is formatted the same way as the picker
     * entries.
     */
    private final DateFormat formatter = DateFormat.getTimeInstance(DateFormat.SHORT);
    /* Domain Objects */
    private BookingAppointmentsViewDomain mBookingAppointmentsViewDomain;
    /**
     * The slot being shown; set from the arguments, built from an Appointment, or restored from
     * saved state. Most methods dereference it without a null check, so it must be set before
     * onCreateView runs.
     */
    private ScheduleItem scheduleItem;
    /**
     * Non-null means the slot is an existing booking: the button becomes a cancel button, the
     * start-time row loses its arrow and its picker, and the start time is taken from the visit.
     */
    private Visit visitItem;
    private ReservationArrayAdapter listAdapter;
    /**
     * Rows of the options list in the fixed order location, start, end and optionally notes;
     * updateAppointmentData writes into indexes 1, 2 and 3 directly.
     */
    private List<ReservationCellInfo> reservationList;
    /**
     * When set, the sign up is started automatically on resume
     */
    private boolean autoSignUp = false;
    /**
     * Candidate start times; an empty or null list makes onResume fetch them. For a booked visit
     * or an appointment from the arguments it holds one entry with that start time. Restoring from
     * saved state can leave it null.
     */
    private ArrayList<Time> times = new ArrayList<>();
    /**
     * Start time sent with the booking; updateAppointmentData sets it unless the user picked a
     * different one, and it is saved as epoch millis with -1 meaning null.
     */
    private Date selectedStartTime;
    private String notes = "";
    /**
     * Built once, on first open, from the times list of that moment; later opens only update the
     * preselected entry and do not rebuild the entries.
     */
    private StringPickerDialogFragment startTimeItemsDialog;
    /**
     * Reconnected to editTextDialogListener in updateAppointmentData because a recreated dialog
     * instance no longer carries the listener.
     */
    private EditTextFragmentDialog editTextDialog;
    private CredentialsManager credentialsManager;
    /**
     * Cancel status of the booked visit; null until visitCancelableStatusSuccess sets it. It
     * decides whether the cancel button is shown and whether the cancel confirmation warns about a
     * late cancel.
     */
    private VisitCancelStatus status;
    /**
     * Embedded ClassHeaderWithStaffHelper
     */
    private ClassHeaderWithStaffHelper classHeader;
    /**
     * Button used to book or cancel the appointment
     */
    private Button appointmentButton;


    /**
     * Order matters: arguments are read first, then the domain object is created, then saved state
     * is applied, so a restored instance overrides what the arguments provided.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            scheduleItem = (ScheduleItem) args.getSerializable(ARGS_SCHEDULE_ITEM);
            visitItem = (Visit) args.getSerializable(ARGS_VISIT_ITEM);
            Appointment appointmentToSignUp = (Appointment) args.getSerializable(ARGS_APPOINTMENT);
            // autoSignUp is read in onResume, which starts the booking without a button press.
            autoSignUp = appointmentToSignUp != null;

            if (autoSignUp) {
                setupFragmentWithAppointment(appointmentToSignUp);
                // The appointment argument is removed so that a later recreation from the same
                // arguments does not start the automatic sign up again.
                getArguments().remove(ARGS_APPOINTMENT);
            }
        }

        // Creation is skipped when an instance has already been assigned, for example one handed
        // back through loadRetainedData; the fragment is passed as both the owner and the
        // listener.
        if (mBookingAppointmentsViewDomain == null) {
            mBookingAppointmentsViewDomain = new BookingAppointmentsViewDomain(this, getFMAApplication().getCredentialsManager(), this);
        }

        if (savedInstanceState != null) {
            scheduleItem = savedInstanceState.getParcelable(SAVED_SCHEDULE_ITEM);
            visitItem = savedInstanceState.getParcelable(SAVED_VISIT);
            times = savedInstanceState.getParcelableArrayList(SAVED_SCHEDULE_TIMES);
            notes = savedInstanceState.getString(SAVED_NOTES);
            long tmpDateTime = savedInstanceState.getLong(SAVED_SELECTED_START_TIME);
            // -1 is the value onSaveInstanceState writes when no start time was selected.
            selectedStartTime = tmpDateTime == -1 ? null : new Date(tmpDateTime);
            int statusOrdinal = savedInstanceState.getInt(SAVED_CANCEL_STATUS, -1);
            if (statusOrdinal >= 0) {
                // The stored ordinal indexes VisitCancelStatus.values(), matching status.ordinal()
                // used when saving.
                status = VisitCancelStatus.values()[statusOrdinal];
            }
        }
    }

    /**
     * Creates the view for this fragment and perform any initializations.
     *
     * @param inflater           LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's UI should be attached to.
     *                           The fragment should not add the view itself, but this can be used to generate the LayoutParams
     *                           of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state
     *                           as given here.
     * @return Returns a View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored here and used by updateAppointmentData and the callbacks, so these rely on
        // onCreateView having run first.
        credentialsManager = getFMAApplication().getCredentialsManager();

        // the content for the fragment is defined by the fragment_appointment_detail.xml layout
        View v = inflater.inflate(R.layout.fragment_appointment_detail, container, false);

        // initialize class header
        classHeader = new ClassHeaderWithStaffHelper(this, v);

        appointmentButton = (Button) v.findViewById(R.id.appointment_button);

        View classDetailBackground = v.findViewById(R.id.classDetailBackground);
        // Tints the detail background with the class text background color at 80 percent alpha.
        classDetailBackground.setBackgroundDrawable(
                new ColorDrawable(
                        ColorHelper.adjustAlpha(ContextCompat.getColor(getContext(), R.color.classDetailTextBackground), 0.8f)
                )
        );

        appointmentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSignUpButtonClick();
            }
        });
        // Default booking color; updateAppointmentData switches it to the cancel color when a
        // visit is shown.
        FMAButtonHelper.setButtonBackgroundColor(appointmentButton, ContextCompat.getColor(getContext(), R.color.successAction));

        GymSettings settings = null;
        if (credentialsManager.getGymInfo() != null) {
            settings = credentialsManager.getGymInfo().getSettings();
        }
        // The button is hidden only when the gym settings explicitly disallow appointment sign up;
        // missing gym info, missing settings or a null flag all leave it visible. For a booked
        // visit, updateAppointmentData can override this once the cancel status is known.
        if (settings == null || settings.getAllowAppointmentsSignUp() == null || settings.getAllowAppointmentsSignUp()) {
            appointmentButton.setVisibility(View.VISIBLE);
        } else {
            appointmentButton.setVisibility(View.GONE);
        }

        // setup options
        setupOptionsList(v);

        // configure ActionBar with custom view
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        // The custom action bar view is hidden again in onPause, so each resume after onCreateView
        // relies on this view still being set up.
        activity.setActionBarCustomView(R.layout.schedule_detail_custom_navigation);

        IconTextView shareButton = (IconTextView) activity.getActionBarCustomView().findViewById(R.id.schedule_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAppointment();
            }
        });
        // return inflated view
        return v;
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to Activity.onResume of the containing Activity's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Check if we have arguments to pop the fragment
        Bundle args = getArguments();
        // The pop flag is written by onRequestPermissionsResult when calendar permission is
        // denied. It is removed before use so it acts once, and while it is present the domain
        // resume and data refresh are skipped.
        if (args != null && args.containsKey("CalendarHelper.ARG_SHOULD_POP_FRAGMENT")) {
            boolean shouldPopFragment = args.getBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
            args.remove("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
            if (shouldPopFragment) {
                ((MainNavigationActivity) getActivity()).popFragmentStackToRoot();
            }
        } else {
            // The domain is resumed and this fragment registered as its listener before any
            // request is started, so results of pending or new requests reach this instance.
            mBookingAppointmentsViewDomain.onResume();
            mBookingAppointmentsViewDomain.setListener(this);

            // Refreshes the header and rows from the current state before choosing what to do
            // next.
            updateAppointmentData();

            // if a request is still pending, only show progress instead of starting another one
            if (mBookingAppointmentsViewDomain.isRequestPending()) {
                // A request from before the pause is still running, so only its progress is shown
                // again and no second request is started.
                getDialogHelper().showModalProgressDialog();
            }
            // do not attempt to add appointment now
            else {
                MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                // a fragment result of FRAGMENT_SUCCESS asks for an automatic sign up
                if (activity.getFragmentResult() == MainNavigationActivity.FRAGMENT_SUCCESS) {
                    // clear the fragment result
                    activity.setFragmentResult(Activity.RESULT_CANCELED);
                    // trigger user automatically
                    autoSignUp = true;
                }

                if (autoSignUp) {
                    // Cleared before the call so that a later resume does not book again.
                    autoSignUp = false;
                    onSignUpButtonClick();
                } else if (times == null || times.size() == 0) {
                    asyncGetActiveSessionTimes();
                } else {
                    updateAppointmentData();
                }
            }
        }
    }

    /**
     * Called when the fragment is no longer resumed.  This is generally
     * tied to Activity.onPause of the containing Activity's lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Any progress dialog is hidden while paused; onResume shows it again if the domain still
        // has a request pending.
        getDialogHelper().hideModalProgressDialog();

        if (mBookingAppointmentsViewDomain != null) {
            mBookingAppointmentsViewDomain.onPause();
        }

        // hide the ActionBar custom view
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        // Removes the custom action bar view set up in onCreateView so it does not stay on other
        // screens.
        activity.hideActionBarCustomView();
    }

    /**
     * Continues the sign up once the user has logged in.
     *
     * @param requestCode The request code the activity was started with.
     * @param resultCode  The result code returned by the activity.
     * @param data        The returned data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        switch (requestCode) {
            case LOGIN_APPOINTMENT_BOOK:
                // Only a successful login continues the booking; a cancelled login leaves the
                // screen as it was.
                if (resultCode == Activity.RESULT_OK) {
                    View view = getView();
                    if (view != null) {
                        Snackbar.make(view, R.string.now_you_are_logged_in, Snackbar.LENGTH_SHORT).show();
                    }
                    // Menu tabs are refreshed because the user's logged-in state has changed.
                    activity.updateMenuTabs();
                    // Runs the sign up again; with the user now logged in it goes on to book or
                    // cancel.
                    onSignUpButtonClick();
                }
                break;
        }
    }

    /**
     * Fills scheduleItem from an appointment passed in the arguments so the screen can show and
     * book it without fetching session times.
     */
    private void setupFragmentWithAppointment(Appointment appointment) {
        scheduleItem = new ScheduleItem();
        scheduleItem.setSessionType(appointment.getSessionType());
        scheduleItem.setStaff(appointment.getStaff());
        scheduleItem.setStartDateTime(appointment.getStartDateTime());
        scheduleItem.setLocation(appointment.getLocation());

        // Set end time if appointment allows for us to do so
        Date endTime = null;
        if (scheduleItem.getSessionType().getDefaultTimeLength() != null) {
            // End time is start plus the session type's default length in minutes; for 45 minutes
            // that adds 45 * 60 * 1000 = 2,700,000 ms. With no default length the end stays null
            // and the end row shows empty.
            endTime = new Date(appointment.getStartDateTime().getTime() + (60 * 1000 * scheduleItem.getSessionType().getDefaultTimeLength()));
        }
        scheduleItem.setEndDateTime(endTime);
        notes = appointment.getNotes();

        // A single time equal to the appointment's start, so the times list is not empty and
        // onResume does not fetch session times.
        times = new ArrayList<>();
        Time time = new Time();
        time.setDateTime(appointment.getStartDateTime());
        times.add(time);

    }

    /**
     * Row titles come from a string array, and each index maps to a fixed value: 0 location, 1
     * start, 2 end, 3 notes; any further index shows "Error".
     */
    private void setupOptionsList(View v) {
        ListView listView = (ListView) v.findViewById(android.R.id.list);

        reservationList = new ArrayList<>();
        String[] reservationItems = getResources().getStringArray(R.array.appointment_detail_items);
        for (int i = 0; i < reservationItems.length; i++) {
            ReservationCellInfo info = new ReservationCellInfo();
            info.setTitle(reservationItems[i]);
            String text;
            switch (i) {
                case 0:
                    text = scheduleItem.getLocation().getName();
                    break;
                case 1:
                    text = formatter.format(scheduleItem.getStartDateTime());
                    // The arrow, which marks a row that opens a picker, is shown only when nothing
                    // is booked yet.
                    info.setShowArrow(visitItem == null);
                    break;
                case 2:
                    text = scheduleItem.getEndDateTime() != null ? formatter.format(scheduleItem.getEndDateTime()) : "";
                    break;
                case 3:
                    info.setShowArrow(visitItem == null);
                    // For a booked visit without notes the notes row is skipped entirely (continue
                    // bypasses the add), so the list has three rows; updateAppointmentData checks
                    // the size before writing notes.
                    if (TextUtils.isEmpty(notes) && visitItem != null) {
                        continue;
                    }
                    text = notes;
                    break;
                default:
                    text = "Error";
                    break;
            }

            info.setText(text);
            reservationList.add(info);
        }
        // The adapter holds the same list that updateAppointmentData later edits in place before
        // calling notifyDataSetChanged.
        listAdapter = new ReservationArrayAdapter(getActivity(), reservationList);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a dialog (location, end time, or start time when booked) return null and
        // the click does nothing.
        DialogFragment df = getDialogFragment(position);
        if (df != null) {
            DialogHelper.showFragmentDialog(getActivity(), df);
        }
    }

    /**
     * Maps a row position to its dialog, reusing cached instances; returns null for positions that
     * have no dialog.
     */
    private DialogFragment getDialogFragment(int id) {
        DialogFragment fragment = null;
        switch (id) {
            case START_TIME_DIALOG_ID:
                // prevent showing this dialog box when the appointment is already booked!
                if (visitItem == null) {
                    String selectedTime = null;
                    if (selectedStartTime != null) {
                        selectedTime = formatter.format(selectedStartTime);
                    }
                    // Entries are formatted from times in list order, which is the order
                    // startTimeValueChangeListener relies on when it looks up times by position.
                    if (startTimeItemsDialog == null) {
                        List<String> list = new ArrayList<>();
                        for (Time time : times) {
                            list.add(formatter.format(time.getDateTime()));
                        }
                        startTimeItemsDialog = StringPickerDialogFragment.newInstance(
                                R.string.appointment_start_time_selector_title,
                                list,
                                selectedTime,
                                startTimeValueChangeListener
                        );
                    } else {
                        // A reused picker keeps its original entries and only has the current
                        // selection refreshed.
                        startTimeItemsDialog.setSelectedItem(selectedTime);
                    }
                    fragment = startTimeItemsDialog;
                }
                break;
            case ADD_NOTE_DIALOG_ID:
                // Unlike the start-time picker, the notes dialog is not limited by visitItem.
                if (editTextDialog == null) {
                    editTextDialog = EditTextFragmentDialog.newInstance(
                            R.string.appointment_notes,
                            notes,
                            editTextDialogListener);
                }
                // Set each time so a cached dialog shows the current notes rather than the text it
                // was created with.
                editTextDialog.setInputText(notes);
                fragment = editTextDialog;
                break;
        }
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(SAVED_SCHEDULE_ITEM, scheduleItem);
        outState.putParcelable(SAVED_VISIT, visitItem);
        outState.putParcelableArrayList(SAVED_SCHEDULE_TIMES, times);
        // -1 marks "no start time selected", which onCreate turns back into null.
        outState.putLong(SAVED_SELECTED_START_TIME, (selectedStartTime != null) ? selectedStartTime.getTime() : -1);
        outState.putString(SAVED_NOTES, notes);
        if (status != null) {
            outState.putInt(SAVED_CANCEL_STATUS, status.ordinal());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Result of the WRITE_CALENDAR request made by addToCalendar.
            case CalendarHelper.PERMISSIONS_REQUEST_CALENDAR: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // addToCalendar stored the appointment in the arguments before requesting;
                    // calling it again now takes the branch where permission is granted and adds
                    // the event.
                    Appointment appointment = getArguments().getParcelable("CalendarHelper.SAVED_PERMISSION_OBJECT");
                    addToCalendar(appointment);
                } else {
                    // Arguments may be absent, so a bundle is created to carry the flag.
                    Bundle fragmentArguments = getArguments();
                    if(fragmentArguments == null) {
                        fragmentArguments = new Bundle();
                        setArguments(fragmentArguments);
                    }
                    // The pop is deferred to onResume through this flag rather than done here.
                    fragmentArguments.putBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT", true);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void bookingFinishedWithErrors(Exception exception) {
        // A VolleyError is treated as a connection problem; any other exception is shown through
        // the generic error dialog.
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

    /**
     * Session times keep their time of day but take the calendar date of scheduleItem's start. For
     * example, a returned time of 09:30 on any date becomes 09:30 on the slot's day. A single
     * Calendar is reused for all entries; getTime builds a new Date for each.
     */
    @Override
    public void appointmentsGetSessionTimesSuccess(List<Time> times) {
        Calendar calendar = Calendar.getInstance();
        Date dateFromSchedule = scheduleItem.getStartDateTime();
        Calendar scheduleCalendar = new GregorianCalendar();
        scheduleCalendar.setTime(dateFromSchedule);

        for (Time time : times) {
            Date date = time.getDateTime();
            calendar.setTime(date);
            calendar.set(Calendar.YEAR, scheduleCalendar.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, scheduleCalendar.get(Calendar.MONTH));
            calendar.set(Calendar.DAY_OF_MONTH, scheduleCalendar.get(Calendar.DAY_OF_MONTH));
            time.setDateTime(calendar.getTime());
        }
        // Copied into a new list so later changes do not depend on the list the domain passed in.
        this.times = new ArrayList<>(times);
        // updateAppointmentData now sees a non-empty list and selects the first time unless
        // another has already been picked.
        updateAppointmentData();
        getDialogHelper().hideModalProgressDialog();
    }

    @Override
    public void appointmentsGetSessionTimesError(Exception error) {
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showConnectionErrorDialog();
    }

    @Override
    public void appointmentCancelSuccess(Appointment appointment) {
        getDialogHelper().hideModalProgressDialog();
        // The calendar entry is built from scheduleItem's title, start and end so CalendarHelper
        // can find and remove the matching event.
        CalendarHelper.CalendarData cData = new CalendarHelper.CalendarData();
        cData.setTitle(scheduleItem.getSessionType().getName());
        cData.setStartTime(scheduleItem.getStartDateTime());
        cData.setEndTime(scheduleItem.getEndDateTime());
        List<CalendarHelper.CalendarData> calendarList = new ArrayList<>();
        calendarList.add(cData);

        // The review reminder is cancelled only when review notifications are enabled; the gym
        // name falls back to the app name, and a null appointment id becomes 0.
        if (credentialsManager.areReviewNotificationsEnabled()) {
            String gymName;

            if (getFMAApplication().getSelectedGym() != null) {
                gymName = getFMAApplication().getSelectedGym().getName();
            } else {
                gymName = getString(R.string.app_name);
            }

            int appointmentId = appointment.getAppointmentID() != null? appointment.getAppointmentID().intValue() : 0;

            AlarmUtils.cancelReviewAppointmentNotificationAlarm(getContext(), appointmentId,
                    credentialsManager.getMasterLocationId(), gymName, appointment.getEndDateTime());
        }

        // With calendar permission the event is removed first and the success dialog follows from
        // its callback; without it the success dialog is shown directly. Both paths pop to the
        // root screen when the dialog is confirmed.
        int hasWriteCalendarPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR);
        if (hasWriteCalendarPermission == PackageManager.PERMISSION_GRANTED) {
            CalendarHelper.removeClassesFromCalendar(calendarList, getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getDialogHelper().showSuccessDialog(R.string.dialog_success_title, R.string.dialog_appointment_has_been_canceled_message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainNavigationActivity) getActivity()).popFragmentStackToRoot();
                        }
                    });
                }
            });
        } else {
            getDialogHelper().showSuccessDialog(R.string.dialog_success_title, R.string.dialog_appointment_has_been_canceled_message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainNavigationActivity) getActivity()).popFragmentStackToRoot();
                }
            });
        }
    }

    @Override
    public void appointmentBookingSuccess(final Appointment appointment) {
        getDialogHelper().hideModalProgressDialog();

        String message = getString(R.string.appointment_book_success, scheduleItem.getSessionType().getName());
        String addCalendarButtonLabel = getString(R.string.booking_add_reminder);

        // Dialog labels: close and add reminder, with no third button label.
        SparseArray<CharSequence> buttonLabels = DialogHelper.createDialogsButtonsLabelsArray(getString(R.string.close), addCalendarButtonLabel, null);
        String title = getString(R.string.dialog_success_title);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The neutral button leaves the screen, and the positive one adds the appointment
                // to the calendar, which may first ask for permission.
                switch (which) {
                    case DialogInterface.BUTTON_NEUTRAL:
                        ((MainNavigationActivity) getActivity()).popFragmentStackToRoot();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        addToCalendar(appointment);
                        break;
                    default:
                        break;
                }
            }
        };

        // When review notifications are enabled, a review reminder is scheduled using the
        // appointment id (0 if null) and its end time.
        if (credentialsManager.areReviewNotificationsEnabled()) {
            String gymName = (getFMAApplication().getSelectedGym() != null)?
                    getFMAApplication().getSelectedGym().getName() : getString(R.string.app_name);

            int eventId = appointment.getAppointmentID() != null ? appointment.getAppointmentID().intValue() : 0;

            AlarmUtils.addAppointmentReviewNotificationAlarm(getContext(), eventId, credentialsManager.getMasterLocationId(),
                    gymName, appointment.getEndDateTime());

        }
        // Lets the success dialog's share button start the same share intent as the action bar
        // button.
        EngageDialog.OnShareButtonClickListener shareButtonListener = new EngageDialog.OnShareButtonClickListener() {
            @Override
            public void onShareButtonClick(DialogInterface dialog) {
                // share appointment
                shareAppointment();
            }
        };
        getDialogHelper().showSuccessDialog(title, message, buttonLabels, listener, shareButtonListener);
    }

    @Override
    public void visitCancelableStatusSuccess(VisitCancelModel status) {
        // The server's isCancellable integer is used as an index into VisitCancelStatus.values(),
        // so its values must follow the enum's declaration order. With status now set, the
        // following updateAppointmentData call shows or hides the cancel button instead of
        // requesting the status again.
        this.status = VisitCancelStatus.values()[status.isCancellable];
        updateAppointmentData();
        getDialogHelper().hideModalProgressDialog();
    }

    @Override
    public void visitCancelableStatusError(Exception e) {
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showErrorDialog(e);
    }

    /**
     * Called when cancelling the appointment failed
     */
    @Override
    public void appointmentCancelError(Exception error) {
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showErrorDialog(error);
    }

    /**
     * Called when the cancellation would be a late cancel; asks the user to confirm it.
     */
    @Override
    public void appointmentCancelIsLateCancel(@StringRes int messageResource) {
        getDialogHelper().hideModalProgressDialog();
        String title = Application.getInstance().getString(R.string.dialog_attention_title);
        String message = getString(messageResource, scheduleItem.getSessionType().getName());
        // Confirming retries the cancel with the late-cancel flag set to true.
        getDialogHelper().showAlertYesNoDialog(title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    getDialogHelper().showModalProgressDialog(R.string.progress_dialog_processing_message);
                    mBookingAppointmentsViewDomain.cancelAppointment(visitItem, true);
                }
            }
        });
    }

    /**
     * Called when the client has no payment that covers the appointment.
     * @param appointment the appointment that needs to be paid for
     */

    @Override
    public void appointmentHasNoPayments(Appointment appointment) {
        getDialogHelper().hideModalProgressDialog();
        // we need to buy packages for this appointment
        // check if the buy services tab is enabled
        GymSettings settings = CredentialsManager.getInstance(Application.getInstance()).getGymInfo() != null ?
                CredentialsManager.getInstance(Application.getInstance()).getGymInfo().getSettings()
                : null;
        // Buying services is offered only when gym info, settings and the buy services flag are
        // all present and the flag is true.
        boolean buyServicesTabEnabled = settings != null ? settings.getEnableBuyServicesTab() : false;
        if (buyServicesTabEnabled) {
            // Navigates to the buy services screen only when autoSignUp is false; otherwise it
            // shows the same no-payment error as the disabled case.
            if (!autoSignUp) {
                // Show buy services screen
                Bundle args = new Bundle();
                args.putParcelable("BuyServicesFragment.ARG_APPOINTMENT", appointment);
                // The appointment is passed on so the buy services screen knows what is being paid
                // for; the web payments flag picks which buy services fragment is returned.
                Fragment buyServices = NavigationActivityHelper.getBuyServicesFragment(args, getFMAApplication().isWebPaymentsEnabledForSelectedGym());
                ((MainNavigationActivity) getActivity()).addFragmentToStack(buyServices);
            } else {
                String msg = Application.getInstance().getString(R.string.appointment_no_payment);
                getDialogHelper().showErrorDialog(new ApplicationException(msg));
            }
        } else {
            //if buying services is not enabled show message that we can't add appointment
            String msg = Application.getInstance().getString(R.string.appointment_no_payment);
            getDialogHelper().showErrorDialog(new ApplicationException(msg));
        }
    }

    @Override
    public void userIsNotVerified() {
        showNotVerifiedDialog();
    }

    /**
     * Works out the displayed start, the end and the selected start time from the current state,
     * writes them into the header and rows, and updates the action button. Fetch callbacks
     * re-enter it, so it must not start a request that is already answered.
     */
    private void updateAppointmentData() {
        // Gym info is dereferenced without a check here, unlike in onCreateView.
        GymSettings settings = CredentialsManager.getInstance(getActivity()).getGymInfo().getSettings();

        Date endTime = scheduleItem.getEndDateTime();

        String text;
        // With no session times, the slot's own start is shown and used as the selection.
        if (times.isEmpty()) {
            text = formatter.format(scheduleItem.getStartDateTime());
            selectedStartTime = scheduleItem.getStartDateTime();

        } else if (visitItem != null) {
            selectedStartTime = times.get(0).getDateTime();
            text = formatter.format(times.get(0).getDateTime());
            endTime = visitItem.getEndDateTime();
        } else if (selectedStartTime != null && selectedStartTime != scheduleItem.getStartDateTime()) {
            text = formatter.format(selectedStartTime);
            if (scheduleItem.getSessionType().getDefaultTimeLength() != null) {
                endTime = new Date(selectedStartTime.getTime() + (scheduleItem.getSessionType().getDefaultTimeLength() * 60 * 1000));
            }

        } else {
            selectedStartTime = times.get(0).getDateTime();
            text = formatter.format(times.get(0).getDateTime());
            if (scheduleItem.getSessionType().getDefaultTimeLength() != null) {
                endTime = new Date(times.get(0).getDateTime().getTime() + (scheduleItem.getSessionType().getDefaultTimeLength() * 60 * 1000));
            }
        }

        // Setup Schedule Header
        classHeader.setupWithScheduleItem(scheduleItem, settings, selectedStartTime, endTime);

        // Start Time and End Time
        ReservationCellInfo info = reservationList.get(1);
        info.setText(text);

        text = endTime != null ? formatter.format(endTime) : "";
        info = reservationList.get(2);
        info.setText(text);

        // A notes row exists only when the list has four rows.
        if (reservationList.size() == 4) {
            text = "";
            if (notes != null && !"".equals(notes)) {
                text = notes;
            }
            info = reservationList.get(3);
            info.setText(text);
        }

        listAdapter.notifyDataSetChanged();

        // For a booked visit, the first refresh asks for the cancel status (answered in
        // visitCancelableStatusSuccess, which calls this method again). Until then the button
        // keeps its earlier visibility, and once known it is hidden only for NON_CANCELLABLE.
        if (visitItem != null) {
            if (status == null){
                mBookingAppointmentsViewDomain.isVisitCancelable(visitItem, this);
            } else {
                appointmentButton.setVisibility(status == VisitCancelStatus.NON_CANCELLABLE? View.GONE : View.VISIBLE);
            }
            appointmentButton.setText(R.string.appointment_cancel);
            FMAButtonHelper.setButtonBackgroundColor(appointmentButton, ContextCompat.getColor(getContext(), R.color.cancelAction));
        } else {
            LocationMBOSettings mboSettings = credentialsManager.getMBOSettings();
            // Wording follows the location settings: with direct confirmation the button books,
            // otherwise it sends a request; missing settings count as a request.
            if(mboSettings != null && mboSettings.getApptDirectConfirm()) {
                appointmentButton.setText(R.string.appointment_book_appointment);
            } else {
                appointmentButton.setText(R.string.appointment_request_appointment);
            }
            FMAButtonHelper.setButtonBackgroundColor(appointmentButton, ContextCompat.getColor(getContext(), R.color.successAction));
        }
        //When screen rotates the dialog fragment instance is recreated and
        //we need to set listener again
        Fragment fragment = DialogHelper.getDialogFragment(getActivity());
        if (fragment instanceof EditTextFragmentDialog) {
            editTextDialog = (EditTextFragmentDialog) fragment;
            editTextDialog.setValueChangeListener(editTextDialogListener);
        }
    }

    /**
     * Anonymous users are sent to log in (continued in onActivityResult), a booked visit is
     * cancelled after confirmation, and otherwise the slot is booked with the selected start time
     * and notes.
     */
    protected void onSignUpButtonClick() {
        if (credentialsManager.isAnonymousUser()) {
            NavigationActivityHelper.startAuthenticationActivityForResult(this, LOGIN_APPOINTMENT_BOOK);
        } else if (visitItem != null) {
            cancelAppointment();
        } else {
            getDialogHelper().showModalProgressDialog(R.string.progress_dialog_processing_message);
            // Progress stays up until one of the listener callbacks hides it.
            mBookingAppointmentsViewDomain.bookAppointment(scheduleItem, selectedStartTime, notes);
        }
    }

    /**
     * Offers to resend the activation link; the confirm button starts the resend and its own
     * listener hides progress and reports the outcome.
     */
    private void showNotVerifiedDialog() {
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showUserNotVerifiedDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        getDialogHelper().showModalProgressDialog();
                        mBookingAppointmentsViewDomain.resendActivationLink(new ClientViewDomain.ClientActivationLinkListener() {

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
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        break;
                }
            }
        });
    }

    private void cancelAppointment() {
        String title = Application.getInstance().getString(R.string.dialog_attention_title);

        // A late-cancel warning is shown only when the fetched status is CANCELLABLE_LATE; an
        // unknown status uses the normal confirmation text.
        boolean isCancellableLate;
        if (status != null){
            isCancellableLate = status == VisitCancelStatus.CANCELLABLE_LATE;
        } else {
            isCancellableLate = false;
        }
        int stringResource = R.string.appointment_cancel_confirmation_message;
        if (isCancellableLate) {
            stringResource = R.string.appointment_late_cancel_warning_msg;
        }
        String message = getString(stringResource, scheduleItem.getSessionType().getName());
        // Copied into a final local so the anonymous listener can pass it to cancelAppointment.
        final boolean isLateCancel = isCancellableLate;
        getDialogHelper().showAlertYesNoDialog(title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    getDialogHelper().showModalProgressDialog(R.string.progress_dialog_processing_message);
                    // The server may still report a late cancel through
                    // appointmentCancelIsLateCancel, which asks again and retries with the flag
                    // set.
                    mBookingAppointmentsViewDomain.cancelAppointment(visitItem, isLateCancel);
                }
            }
        });


    }

    /**
     * Only unbooked slots fetch times from the server; a booked visit gets a single time equal to
     * its start and is refreshed right away without any request.
     */
    private void asyncGetActiveSessionTimes() {
        // show dialog indicating that we are now performing an operation with the server
        if (visitItem == null) {
            getDialogHelper().showModalProgressDialog();
            mBookingAppointmentsViewDomain.getActiveSessionTimes(scheduleItem);
        } else {
            times = new ArrayList<>();
            Time time = new Time();
            time.setDateTime(visitItem.getStartDateTime());
            times.add(time);
            updateAppointmentData();
        }
    }

    private void addToCalendar(final Appointment appointment) {
        int hasWriteCalendarPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR);
        // Without WRITE_CALENDAR the appointment is stored in the arguments and permission is
        // requested; onRequestPermissionsResult reads it back and calls this method again.
        if (hasWriteCalendarPermission != PackageManager.PERMISSION_GRANTED) {
            Bundle fragmentArguments = getArguments();
            if(fragmentArguments == null) {
                fragmentArguments = new Bundle();
                setArguments(fragmentArguments);
            }

            fragmentArguments.putParcelable("CalendarHelper.SAVED_PERMISSION_OBJECT", appointment);
            // When the platform asks for a rationale, an explanation is shown first and the
            // permission request follows when that dialog is dismissed.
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
            CalendarHelper.CalendarData cData = new CalendarHelper.CalendarData();
            cData.setTitle(appointment.getSessionType().getName());
            // The event location joins both address lines with ", ".
            String location = String.format("%s, %s", appointment.getLocation().getAddress(), appointment.getLocation().getAddress2());
            cData.setLocation(location);
            cData.setStartTime(appointment.getStartDateTime());
            cData.setEndTime(appointment.getEndDateTime());

            List<CalendarHelper.CalendarData> calendarList = new ArrayList<>();
            calendarList.add(cData);

            // After the event is added and its dialog confirmed, the screen pops back to the root.
            CalendarHelper.addClassesToCalendar(calendarList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainNavigationActivity) getActivity()).popFragmentStackToRoot();
                }
            }, getActivity());
        }
    }

    private void shareAppointment() {
        // Builds the share intent from scheduleItem, so a new start time picked by the user is not
        // part of the shared data.
        startActivity(ShareIntentHelper.createShareAppointmentIntent(getActivity(), scheduleItem));
    }


    /**
     * The picker's position indexes times directly, which works because the picker entries were
     * built from times in the same order. The refresh then recomputes the end from the new start.
     */
    private StringPickerDialogFragment.OnSimpleValueWheelChangedListener startTimeValueChangeListener = new StringPickerDialogFragment.OnSimpleValueWheelChangedListener() {
        @Override
        public void onSingleValueChanged(NumberPicker wheel, String selectedValue, int position) {
            selectedStartTime = times.get(position).getDateTime();

            updateAppointmentData();
        }
    };

    /**
     * Hands the domain object to the retained fragment under its simple class name, so it and any
     * pending request can outlive this instance.
     */
    @Override
    public Map<String, Object> createRetainedData() {
        HashMap<String, Object> retainedData = new HashMap<>();
        retainedData.put(mBookingAppointmentsViewDomain.getClass().getSimpleName(), mBookingAppointmentsViewDomain);
        return retainedData;
    }

    @Override
    public void loadRetainedData(@NonNull Map<String, Object> retainedData) {
        Timber.d("Loading retained Fragment Data %1$s", retainedData);
        // Reads the domain object back under the same simple class name key used in
        // createRetainedData.
        mBookingAppointmentsViewDomain = (BookingAppointmentsViewDomain) retainedData.get(BookingAppointmentsViewDomain.class.getSimpleName());
    }

    /**
     * Stores the edited text as the notes, which are sent with the next booking, and refreshes the
     * notes row.
     */
    private EditTextFragmentDialog.EditTextFragmentDialogListener editTextDialogListener = new EditTextFragmentDialog.EditTextFragmentDialogListener() {
        @Override
        public void onFinishEditTextFragmentDialog(String inputText) {
            notes = inputText;
            updateAppointmentData();
        }
    };

}
