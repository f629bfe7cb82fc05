/*
 * Lets a member book a recurring series of one class. The class arrives in the fragment arguments,
 * and its schedule is fetched to learn which weekdays it runs. The user sets a repeat interval,
 * weekdays, and a start and end date through dialogs opened from a five-row list. Every change
 * rewrites that row and recomputes the reservation count with
 * BookingClassesViewDomain.getRecurringDates, the same call the sign-up button uses to build the
 * booking request. Booking results come back through the listener callbacks implemented here, and
 * the summary dialog can copy booked classes into the device calendar behind a runtime permission
 * request. Selections are saved in the instance bundle, while the domain object survives
 * recreation through the retained-data methods.
 */
package com.weldaza.fma.views.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.EngageDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.domain.view.BookingClassesViewDomain;
import com.weldaza.fma.domain.view.ClientViewDomain;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.views.ReservationCellInfo;
import com.weldaza.fma.util.AlarmUtils;
import com.weldaza.fma.util.AnalyticsManager;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DateFormatHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.ShareIntentHelper;
import com.weldaza.fma.util.StringUtil;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.ReservationArrayAdapter;
import com.weldaza.fma.views.fragments.dialogs.CalendarFragmentDialog;
import com.weldaza.fma.views.fragments.dialogs.EveryMonthWeekWheelDialogFragment;
import com.weldaza.fma.views.fragments.dialogs.MultipleStringItemsFragmentDialog;
import com.weldaza.fma.views.fragments.dialogs.RecurringClassesFragmentDialog;
import com.weldaza.fma.views.fragments.helpers.ClassHeaderWithStaffHelper;
import com.weldaza.fma.views.widgets.calendarview.CalendarDatePickerDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.galrelor.connect.utils.DomainObjectUtils;
import com.galrelor.data.services.MBAuth;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Visit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * One instance receives list clicks, booking-domain callbacks and retained-data requests, so all
 * three paths share the fields below.
 */
public class ScheduleClassSignupFragment extends FMAFragment implements AdapterView.OnItemClickListener,
        BookingClassesViewDomain.BookingClassesDomainListener, RetainedFragment.RetainedFragmentDataRepository {

    // Dialog IDs
    protected final static int EVERY_DIALOG_ID = 0;
    /**
     * The IDs equal row positions in the reservation list because onItemClick passes the clicked
     * position straight to getDialogFragment. The count row at position 4 matches no case and
     * opens nothing.
     */
    protected final static int DAYS_OF_WEEK_DIALOG_ID = 1;
    protected final static int STARTDATE_DIALOG_ID = 2;
    protected final static int ENDDATE_DIALOG_ID = 3;

    // ARGS
    public final static String ARG_CLASS = "ScheduleClassSignupFragment.ARG_CLASS";

    // Restore state keys
    private final static String SAVED_START_DATE = "SAVED_START_DATE";
    private final static String SAVED_END_DATE = "SAVED_END_DATE";
    private final static String SAVED_DATE_PICKER_INDEX = "SAVED_DATE_PICKER_INDEX";
    private final static String SAVED_EVERY_AMOUNT_VALUE = "SAVED_EVERY_AMOUNT_VALUE";
    private final static String SAVED_EVERY_TYPE_VALUE = "SAVED_EVERY_TYPE_VALUE";
    private final static String SAVED_DAYS_OF_WEEK = "SAVED_DAYS_OF_WEEK";
    private final static String SAVED_SELECTED_DAYS_OF_WEEK = "SAVED_SELECTED_DAYS_OF_WEEK";
    private final static String SAVED_CLASS_SCHEDULE = "SAVED_CLASS_SCHEDULE";

    /**
     * "EEE" yields the abbreviated weekday in the default locale, such as "Tue". "EEEE MMM/d"
     * yields text such as "Tuesday Mar/4".
     */
    public final static String DATE_FORMAT_DOW = "EEE";
    public final static String DATE_FORMAT_DOW_TIME = "EEEE MMM/d";
    /**
     * formatterDOW builds the one-weekday fallback label before the schedule is known;
     * formatterDOWTime formats the start and end rows.
     */
    private final SimpleDateFormat formatterDOW = new SimpleDateFormat(DATE_FORMAT_DOW,
            Locale.getDefault());
    private final SimpleDateFormat formatterDOWTime = new SimpleDateFormat(DATE_FORMAT_DOW_TIME,
            Locale.getDefault());

    // Domain objects
    private ClassHeaderWithStaffHelper classHeader;
    private BookingClassesViewDomain mBookingClassesViewDomain;
    private CredentialsManager mCredentialsManager;

    /**
     * Rows follow the order of R.array.reservation_items, and other methods rewrite them by fixed
     * index: 0 interval, 1 weekdays, 2 start, 3 end, 4 count.
     */
    private List<ReservationCellInfo> reservationList;
    private ReservationArrayAdapter listAdapter;
    private Button classRecurringReservationButton;
    private ListView recurringReservationListView;

    // Day of week information, filled in from the class schedule
    private String[] daysOfWeekArray;
    /**
     * Parallel to daysOfWeekArray: entry k tells whether weekday k is selected. Both arrays must
     * keep the same length because the join loops and getRecurringDates index them together.
     */
    private boolean[] daysOfWeekSelectionArray;

    /**
     * Inclusive bounds of the series handed to getRecurringDates; both begin as the class's own
     * start date.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Records which date picker was opened last, so the shared mDateSetListener knows whether to
     * change the start or the end date. It is saved because a restored picker is re-attached to
     * this listener after recreation.
     */
    private int datePickerIndex;
    /**
     * Kept as display strings taken from R.array.every_amount and R.array.every_types, defaulting
     * to the first entry of each, and passed as strings to getRecurringDates.
     */
    private String everyAmountValue;
    private String everyTypeValue;
    private ClassTypeObject mClassObject;
    /**
     * Null until the schedule fetch succeeds or a saved copy is restored; while null,
     * updateAmountOfReservations leaves the count row unchanged.
     */
    private ClassSchedule mClassSchedule;

    /**
     * True on a fresh creation, false after a restore or a successful schedule fetch; onResume
     * fetches the schedule only while it is true.
     */
    private boolean retrieveDaysOfWeek;

    // Used for showing the days of the week selection box
    private DialogFragment daysOfWeekDialog;

    // Used for showing the every dialog fragment
    private DialogFragment everyMonthWeekDialog;

    // Date picker dialog set listener to handle updating the UI
    private CalendarDatePickerDialog.OnDateSetListener mDateSetListener = new CalendarDatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(CalendarView view, int year, int monthOfYear, int dayOfMonth) {
            // getDialogFragment sets datePickerIndex before the picker is shown. monthOfYear is
            // zero-based like Calendar.MONTH, which is the value the picker was seeded with.
            if (datePickerIndex == STARTDATE_DIALOG_ID) {
                changeStartDate(dayOfMonth, monthOfYear, year);
            }
            else if (datePickerIndex == ENDDATE_DIALOG_ID) {
                changeEndDate(dayOfMonth, monthOfYear, year);
            }
        }
    };

    /*
     * (non-Javadoc)
     * 
     * @see com.weldaza.fma.views.fragments.FMAFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Later methods read mClassObject without checks, so this argument is required.
        mClassObject = getArguments().getParcelable(ARG_CLASS);

        retrieveDaysOfWeek = true;
        // Setup the local variables
        if (savedInstanceState == null) {
            if (mClassObject != null) {
                // Copies the class start time into new Date objects so the two bounds do not share
                // the class object's instance. With start equal to end, the series first covers a
                // single day, matching the initial count of "1".
                startDate = new Date(mClassObject.getStartDate().getTime());
                endDate = new Date(mClassObject.getStartDate().getTime());
            }
        }
        else {
            // Dates travel through the bundle as epoch milliseconds and are rebuilt through a
            // Calendar.
            long selectedStartDateMillis = savedInstanceState.getLong(SAVED_START_DATE);
            long selectedEndDateMillis = savedInstanceState.getLong(SAVED_END_DATE);
            Calendar mTempCal = Calendar.getInstance();

            mTempCal.setTimeInMillis(selectedStartDateMillis);
            startDate = mTempCal.getTime();
            mTempCal.setTimeInMillis(selectedEndDateMillis);
            endDate = mTempCal.getTime();

            datePickerIndex = savedInstanceState.getInt(SAVED_DATE_PICKER_INDEX);
            everyAmountValue = savedInstanceState.getString(SAVED_EVERY_AMOUNT_VALUE);
            everyTypeValue = savedInstanceState.getString(SAVED_EVERY_TYPE_VALUE);
            daysOfWeekArray = savedInstanceState.getStringArray(SAVED_DAYS_OF_WEEK);
            daysOfWeekSelectionArray = savedInstanceState
                    .getBooleanArray(SAVED_SELECTED_DAYS_OF_WEEK);
            mClassSchedule = savedInstanceState.getParcelable(SAVED_CLASS_SCHEDULE);
            // The schedule and weekday arrays come back from the bundle, so onResume must not
            // fetch them again.
            retrieveDaysOfWeek = false;
        }

        // Skipped when the field already holds an instance, such as one handed back through
        // loadRetainedData, so a request in flight is not lost.
        if (mBookingClassesViewDomain == null) {
            mBookingClassesViewDomain = new BookingClassesViewDomain(this, getFMAApplication()
                    .getCredentialsManager(), this);
        }

        mCredentialsManager = getFMAApplication().getCredentialsManager();

        // recreate the listeners if this is a recreation
        if (savedInstanceState != null) {
            // A dialog restored by the framework still points at the old fragment's listeners;
            // resetDialogListeners points it at this instance.
            DialogFragment df = DialogHelper.getDialogFragment(getActivity());
            if (df != null) {
                resetDialogListeners(df);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.weldaza.fma.views.fragments.FMAFragment#onCreateView(android.view.LayoutInflater
     * , android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_schedule_class_signup, container, false);

        classHeader = new ClassHeaderWithStaffHelper(this, v);

        View classDetailBackground = v.findViewById(R.id.classDetailBackground);
        // Background is the class detail color with its alpha adjusted by a factor of 0.8.
        classDetailBackground.setBackgroundDrawable(new ColorDrawable(
                ColorHelper.adjustAlpha(ContextCompat.getColor(getContext(), R.color.classDetailTextBackground), .8f)));

        classRecurringReservationButton = ((Button) v
                .findViewById(R.id.class_reservation_recurring));
        recurringReservationListView = ((ListView) v.findViewById(R.id.class_reservation_list));

        // Runs after onCreate so restored or defaulted values fill the rows before the list is
        // shown.
        updateRecurringReservationInfo();

        classRecurringReservationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the fetched schedule's class description id. onResume also reaches this
                // handler by calling performClick.
                signUpToRecurringClass(mClassSchedule.getClassDescription().getId());
            }
        });

        FMAButtonHelper.setButtonBackgroundColor(classRecurringReservationButton,
                ContextCompat.getColor(getContext(), R.color.successAction));

        // Fills the class header from mClassObject and the gym settings.
        updateClassData();

        return v;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.weldaza.fma.views.fragments.FMAFragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        int result;
        Bundle args = getArguments();
        // This flag is set when calendar permission is denied with "don't ask again". It is
        // removed before acting so it fires once, then the screen is popped. The literal key is
        // shared with onRequestPermissionsResult.
        if (args != null && args.containsKey("CalendarHelper.ARG_SHOULD_POP_FRAGMENT")) {
            boolean shouldPopFragment = args.getBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
            args.remove("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
            if (shouldPopFragment) {
                ((MainNavigationActivity) getActivity()).popFragmentStack();
            }
        }
        else {
            // check if a request is pending, if so show the dialog
            mBookingClassesViewDomain.onResume();
            // Re-attaches this instance as the listener, which matters when the domain object was
            // retained from a previous fragment instance.
            mBookingClassesViewDomain.setListener(this);
            // Refreshes the count from the current selections.
            updateAmountOfReservations();
            // onPause hid the progress dialog, so a request still running is shown again here.
            if (mBookingClassesViewDomain.isRequestPending()) {
                getDialogHelper().showModalProgressDialog(
                        R.string.progress_dialog_processing_message);
            }
            else {
                // check if the fragment has a pending result to add to the
                // schedule
                MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                // A success result left by another screen is consumed by resetting it to
                // RESULT_CANCELED, then the booking is started again through a simulated tap on
                // the sign-up button.
                result = activity.getFragmentResult();
                if (result == MainNavigationActivity.FRAGMENT_SUCCESS) {
                    activity.setFragmentResult(Activity.RESULT_CANCELED);
                    classRecurringReservationButton.performClick();
                }
                else if (retrieveDaysOfWeek) {
                    // Retrieve the days of week when this class is held.
                    asyncGetClassSchedule();
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.weldaza.fma.views.fragments.FMAFragment#onRequestPermissionsResult(int,
     * java.lang.String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // Three outcomes: granted adds the stored classes to the calendar; denied with a
            // rationale explains and asks again once the dialog is dismissed; denied for good
            // flags the screen to be popped on the next resume.
            case CalendarHelper.PERMISSIONS_REQUEST_CALENDAR: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //noinspection unchecked
                    ArrayList<ClassData> filteredClasses = getArguments().getParcelableArrayList("CalendarHelper.SAVED_PERMISSION_OBJECT");
                    // addBookedClassesToCalendar saved this list in the arguments before asking,
                    // because the grant arrives in this separate callback.
                    addBookedClassesToCalendar(filteredClasses);
                }
                else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR)) {
                    String title = getString(R.string.permissions_request_title);
                    String message = getString(R.string.permissions_request_calendar, getString(R.string.app_name));
                    getDialogHelper().showInfoDialog(title, message, FontAwesomeIcons.fa_calendar, R.color.primaryAction, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR},
                                    CalendarHelper.PERMISSIONS_REQUEST_CALENDAR);
                        }
                    });
                }
                else {
                    // User denied the calendar permission and selected don't ask again.
                    Bundle fragmentArguments = this.getArguments();

                    // Arguments are created when missing so the pop flag has somewhere to live
                    // until onResume reads it.
                    if (fragmentArguments == null) {
                        fragmentArguments = new Bundle();
                        this.setArguments(fragmentArguments);
                    }

                    // Flag the fragment to be popped on resume
                    fragmentArguments.putBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT",
                            true);
                }
                break;
            }
            default:
                // Other request codes go to the base fragment.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.weldaza.fma.views.fragments.FMAFragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves everything needed to rebuild the rows without refetching the schedule; open
        // dialogs are restored by the framework and re-attached in onCreate.
        outState.putLong(SAVED_START_DATE, startDate.getTime());
        outState.putLong(SAVED_END_DATE, endDate.getTime());
        outState.putInt(SAVED_DATE_PICKER_INDEX, datePickerIndex);
        outState.putString(SAVED_EVERY_AMOUNT_VALUE, everyAmountValue);
        outState.putString(SAVED_EVERY_TYPE_VALUE, everyTypeValue);
        outState.putStringArray(SAVED_DAYS_OF_WEEK, daysOfWeekArray);
        outState.putBooleanArray(SAVED_SELECTED_DAYS_OF_WEEK, daysOfWeekSelectionArray);
        outState.putParcelable(SAVED_CLASS_SCHEDULE, mClassSchedule);
    }

    // ------------xxxx------------xxxx-----------
    // private helper methods
    // ------------xxxx------------xxxx-----------

    /**
     * Update the recurring reservation info.
     */
    private void updateRecurringReservationInfo() {
        final Resources res = getResources();
        String everyTypeItems[] = res.getStringArray(R.array.every_types);
        String everyAmountItems[] = res.getStringArray(R.array.every_amount);

        // Before the schedule is known, the only weekday offered is the class start's own, already
        // selected. A Tuesday class gives ["Tue"] and [true].
        if ((daysOfWeekArray == null) || (daysOfWeekSelectionArray == null)) {
            daysOfWeekArray = new String[]{formatterDOW.format(mClassObject.getStartDate())};
            daysOfWeekSelectionArray = new boolean[]{true};
        }
        // Defaults come from the first item of each array resource.
        if (everyAmountValue == null) {
            everyAmountValue = everyAmountItems[0];
        }
        if (everyTypeValue == null) {
            everyTypeValue = everyTypeItems[0];
        }

        // arrays to store data until it is sent over
        reservationList = new ArrayList<ReservationCellInfo>();

        // set up the blank lines needed for UI
        String reservationItems[] = getResources().getStringArray(R.array.reservation_items);
        // Each index in the switch fills one row; any row beyond index 4 shows "Error" with no
        // arrow.
        for (int i = 0; i < reservationItems.length; i++) {
            ReservationCellInfo info = new ReservationCellInfo();
            String text;
            info.setTitle(reservationItems[i]);

            // need to set up info.Text
            boolean showArrow = true;
            switch (i) {
                case 0:
                    text = getString(R.string.reservation_weeks_row, everyAmountValue,
                            everyTypeValue);
                    break;
                case 1:
                    // Keeps only the selected names. With ["Mon","Wed","Fri"] and
                    // [true,false,true], j ends at 2, the copy has length 2, and the row reads
                    // "Mon - Fri".
                    String tempSelection[] = new String[daysOfWeekArray.length];

                    int j = 0;
                    for (int k = 0; k < daysOfWeekArray.length; k++) {
                        if (daysOfWeekSelectionArray[k]) {
                            tempSelection[j++] = daysOfWeekArray[k];
                        }
                    }
                    String selectedDaysArray[] = new String[j];
                    System.arraycopy(tempSelection, 0, selectedDaysArray, 0,
                            selectedDaysArray.length);
                    text = StringUtil.join(selectedDaysArray, " - ");
                    break;
                case 2:
                    text = String.format("(%s)", formatterDOWTime.format(startDate));
                    break;
                case 3:
                    text = String.format("(%s)", formatterDOWTime.format(endDate));
                    break;
                case 4:
                    // Starts at "1" to match the one-day initial range. updateAmountOfReservations
                    // replaces it once a schedule exists, and no arrow is shown because this row
                    // opens no dialog.
                    text = "1";
                    showArrow = false;
                    break;
                default:
                    text = "Error";
                    showArrow = false;
            }
            // add it to temporary hold
            info.setText(text);
            info.setShowArrow(showArrow);
            reservationList.add(info);
        }
        // Later updates mutate the ReservationCellInfo objects inside reservationList and call
        // notifyDataSetChanged instead of rebuilding the adapter.
        listAdapter = new ReservationArrayAdapter(getActivity(), reservationList);
        recurringReservationListView.setAdapter(listAdapter);
        recurringReservationListView.setOnItemClickListener(this);

    }

    /**
     * Sets up the blank data with given class info.
     */
    private void updateClassData() {
        GymSettings gymSettings = CredentialsManager.getInstance(getActivity()).getGymInfo().getSettings();
        LocationMBOSettings mboSettings = CredentialsManager.getInstance(getActivity()).getMBOSettings();

        // Without MBO settings, subs-in-red is treated as false.
        boolean subsInRed = mboSettings != null && mboSettings.getSubsInRed();

        classHeader.setupWithClassData(mClassObject, gymSettings, subsInRed);
    }

    /**
     * Resets the dialog listeners with this current scope. This is needed for updating the UI when
     * there is a configuration change on the Android device.
     *
     * @param dialogFragment
     */
    protected void resetDialogListeners(final DialogFragment dialogFragment) {
        // Matches by dialog type; any other dialog is left unchanged.
        if (dialogFragment instanceof CalendarFragmentDialog) {
            ((CalendarFragmentDialog) dialogFragment).setListener(mDateSetListener);
        }
        else if (dialogFragment instanceof EveryMonthWeekWheelDialogFragment) {
            ((EveryMonthWeekWheelDialogFragment) dialogFragment)
                    .setValueChangeListener(everyMonthWeekValueChangeListener);
        }
        else if (dialogFragment instanceof MultipleStringItemsFragmentDialog) {
            ((MultipleStringItemsFragmentDialog) dialogFragment)
                    .setValueChangeListener(daysOfWeekDialogListener);

        }
    }

    /**
     * Create a new {@link DialogFragment} depending upon which id was passed in.
     *
     * @param id dialog id for which {@link DialogFragment} to create.
     * @return Return the correct {@link DialogFragment} for this instance.
     */
    @SuppressWarnings("deprecation")
    protected DialogFragment getDialogFragment(int id) {
        DialogFragment dialog = null;

        switch (id) {
            case EVERY_DIALOG_ID: {
                // Built once with the values current at the first opening, then reused on later
                // clicks.
                if (everyMonthWeekDialog == null) {
                    everyMonthWeekDialog = EveryMonthWeekWheelDialogFragment.newInstance(
                            R.string.class_signup_make_this_reservation_every, everyAmountValue,
                            everyTypeValue, everyMonthWeekValueChangeListener);
                }
                dialog = everyMonthWeekDialog;
            }
            break;
            case DAYS_OF_WEEK_DIALOG_ID: {
                if (daysOfWeekDialog == null) {
                    daysOfWeekDialog = MultipleStringItemsFragmentDialog.newInstance(
                            R.string.class_signup_select_day, daysOfWeekArray,
                            daysOfWeekSelectionArray, daysOfWeekDialogListener);
                }
                dialog = daysOfWeekDialog;
            }
            break;
            case STARTDATE_DIALOG_ID: {
                // Use the start date as the default date in the picker
                final Calendar cal = new GregorianCalendar();
                cal.setTime(startDate);
                int mYear = cal.get(Calendar.YEAR);
                int mMonth = cal.get(Calendar.MONTH);
                int mDay = cal.get(Calendar.DAY_OF_MONTH);
                datePickerIndex = STARTDATE_DIALOG_ID;

                // Create date picker dialog.
                dialog = CalendarFragmentDialog.newInstance(mDateSetListener, mYear, mMonth,
                        mDay);
            }
            break;
            case ENDDATE_DIALOG_ID: {
                // Use the end date as the default date in the picker
                final Calendar cal = new GregorianCalendar();
                cal.setTime(endDate);
                int mYear = cal.get(Calendar.YEAR);
                int mMonth = cal.get(Calendar.MONTH);
                int mDay = cal.get(Calendar.DAY_OF_MONTH);
                datePickerIndex = ENDDATE_DIALOG_ID;

                // Create date picker dialog.
                dialog = CalendarFragmentDialog.newInstance(mDateSetListener, mYear, mMonth,
                        mDay);
            }
            break;
        }

        // Null for any id without a case, and onItemClick then shows nothing.
        return dialog;
    }

    // Changes the start date when the day, month, or year changes.
    private void changeStartDate(int day, int month, int year) {
        // Builds local midnight of the picked day; the month is zero-based.
        Calendar selectedDateCalendar = new GregorianCalendar(year, month, day);
        Calendar classStartDate = Calendar.getInstance();
        classStartDate.setTime(mClassObject.getStartDate());

        int selectedDayOfYear = selectedDateCalendar.get(Calendar.DAY_OF_YEAR);
        int selectedYear = selectedDateCalendar.get(Calendar.YEAR);
        int classDayOfYear = classStartDate.get(Calendar.DAY_OF_YEAR);
        int classYear = classStartDate.get(Calendar.YEAR);

        // Compares whole calendar days by year and day of year, ignoring time. If the class is on
        // day 61 of year Y, picking day 60 of Y is rejected, picking day 61 passes even though
        // midnight falls before the class time, and day 5 of Y+1 passes because the year is
        // greater.
        if ((classYear > selectedYear)
                || ((classYear == selectedYear) && (classDayOfYear > selectedDayOfYear))) {
            Exception mExcept = new ApplicationException(
                    getString(R.string.class_signup_date_start_before_class));
            getDialogHelper().showErrorDialog(mExcept);
        }
        else {
            // Stored as midnight of the picked day.
            startDate = selectedDateCalendar.getTime();

            // Check to see if the class start date comes after the end date. If
            // it does, then
            // set it to be the same day as the start date.
            if (startDate.after(endDate)) {
                changeEndDate(day, month, year);
            }

            String text = String.format("(%s)", formatterDOWTime.format(startDate));
            ReservationCellInfo info = reservationList.get(2);
            // add it to temporary hold
            info.setText(text);
            updateAmountOfReservations();
            listAdapter.notifyDataSetChanged();
        }
    }

    // Changes the end date when the day, month, or year changes.
    private void changeEndDate(int day, int month, int year) {
        // Applies the same whole-day test as changeStartDate, against the class's start date.
        Calendar selectedDateCalendar = new GregorianCalendar(year, month, day);
        Calendar classStartDate = Calendar.getInstance();
        classStartDate.setTime(mClassObject.getStartDate());

        int selectedDayOfYear = selectedDateCalendar.get(Calendar.DAY_OF_YEAR);
        int selectedYear = selectedDateCalendar.get(Calendar.YEAR);
        int classDayOfYear = classStartDate.get(Calendar.DAY_OF_YEAR);
        int classYear = classStartDate.get(Calendar.YEAR);

        if ((classYear > selectedYear)
                || ((classYear == selectedYear) && (classDayOfYear > selectedDayOfYear))) {
            Exception mExcept = new ApplicationException(
                    getString(R.string.class_signup_date_end_before_start));
            getDialogHelper().showErrorDialog(mExcept);
        }
        else {
            // Stored as midnight of the picked day.
            endDate = selectedDateCalendar.getTime();
            String text = String.format("(%s)", formatterDOWTime.format(endDate));
            ReservationCellInfo info = reservationList.get(3);
            // add it to temporary hold
            info.setText(text);
            updateAmountOfReservations();
            listAdapter.notifyDataSetChanged();
        }
    }

    // Update the amount of reservations.
    private void updateAmountOfReservations() {
        // Does nothing until a schedule exists. Row 4 then shows the size of the same date list a
        // booking would send. Callers that need the row redrawn call notifyDataSetChanged
        // afterwards.
        if (mClassSchedule != null) {
            List<Date> selectedDates = BookingClassesViewDomain.getRecurringDates(daysOfWeekArray,
                    everyAmountValue, daysOfWeekSelectionArray, everyTypeValue, mClassSchedule,
                    startDate, endDate);
            ReservationCellInfo info = reservationList.get(4);
            info.setText("" + selectedDates.size());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.weldaza.fma.views.fragments.FMAFragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // A progress dialog open at pause is hidden; onResume shows it again if the request is
        // still pending.
        getDialogHelper().hideModalProgressDialog();
        // Paired with the domain's onResume call in this fragment's onResume.
        mBookingClassesViewDomain.onPause();
    }

    /**
     * Sign up for a recurring class, the start class Id always should be the start class id.
     *
     * @param classDescriptionId {@link Integer} Id of the class Description to create each of the
     *                           classes.
     */
    protected void signUpToRecurringClass(Integer classDescriptionId) {
        // The progress dialog stays up until one of the listener callbacks hides it.
        getDialogHelper().showModalProgressDialog(
                R.string.progress_dialog_processing_message);
        // Collect the dates matching the recurrence settings
        List<Date> selectedDates = BookingClassesViewDomain.getRecurringDates(daysOfWeekArray,
                everyAmountValue, daysOfWeekSelectionArray, everyTypeValue, mClassSchedule,
                startDate, endDate);
        // Sends the computed dates, the range, the description id and the schedule id; the outcome
        // arrives through bookClassesFinished or one of the error callbacks.
        mBookingClassesViewDomain.asyncGetClassesWithDescriptionId(getFMAApplication()
                        .getCredentialsManager(), selectedDates, startDate, endDate, classDescriptionId,
                mClassSchedule.getId());
    }

    /**
     * Async get the class schedule to retrieve the days on which the class will be run.
     */
    protected void asyncGetClassSchedule() {
        // The schedule comes back through retrieveClassScheduleSuccess, which also hides this
        // progress dialog.
        getDialogHelper().showModalProgressDialog(
                R.string.progress_dialog_processing_message);
        mBookingClassesViewDomain.getClassSchedule(mClassObject);
    }

    // ------------xxxx------------xxxx-----------
    // interface implementations
    // ------------xxxx------------xxxx-----------

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
     * android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position doubles as the dialog id.
        DialogFragment df = getDialogFragment(position);
        if (df != null) {
            DialogHelper.showFragmentDialog(getActivity(), df);
        }
    }

    private void shareButtonClick() {
        // Builds the share intent from the current class and credentials.
        getActivity().startActivity(ShareIntentHelper
                .createShareClassIntent(getActivity(), mCredentialsManager, mClassObject));
    }

    private void showNotVerifiedDialog() {
        getDialogHelper().showUserNotVerifiedDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button resends the activation link; the progress dialog stays
                // until one of the two callbacks below runs.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    getDialogHelper().showModalProgressDialog();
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
                }
            }
        });
    }

    @Override
    public void bookingFinishedWithErrors(Exception exception) {
        // A VolleyError is treated as a network failure and gets the generic connection dialog;
        // other exceptions show their own message.
        if (exception instanceof VolleyError) {
            getDialogHelper().hideModalProgressDialog();
            getDialogHelper().showConnectionErrorDialog();
        }
        else {
            getDialogHelper().hideModalProgressDialog();
            getDialogHelper().showErrorDialog(exception);
        }
    }

    @Override
    public void userHasMissingRequiredFields() {
        // Stops the progress dialog before reporting missing profile fields.
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showMissingRequiredFieldsDialog();
    }

    @Override
    public void userHasMissingBillingInfo() {
        // Stops the progress dialog before reporting missing billing details.
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showMissingBillingInformationDialog();
    }

    @Override
    public void retrieveClassDataFinishedWithErrors(Exception error) {
        // Any failure while retrieving class data is shown as a connection error.
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showConnectionErrorDialog();
    }

    /**
     * Required by the listener interface; this screen takes no action here, and the other empty
     * callbacks below work the same way.
     */
    @Override
    public void retrieveClassDataFinished(ClassTypeObject[] response) {
    }

    @Override
    public void removeFromWaitlistFinishedWithErrors(Exception error) {
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showConnectionErrorDialog();
    }

    @Override
    public void removeFromWaitlistFinished() {
    }

    @Override
    public void removeClientFromClassFinishedWithErrors(Exception error) {
    }

    @Override
    public void removeClientFromClassFinished(boolean lateCancel) {
    }

    @Override
    public void bookClassesFinished(Integer[] classIds, boolean isWaitList,
                                    final AddClientsToClassesResponse response) {
        // Ends the progress dialog started by signUpToRecurringClass.
        getDialogHelper().hideModalProgressDialog();

        // Analytics parameters are gathered while the response is handled; an error message is
        // added on failure, and the event is sent after the summary dialog is shown.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("clientID", String.valueOf(MBAuth.getUser().getId()));
        parameters.put("classIDs", TextUtils.join(",", classIds));
        parameters.put("isWaitList", String.valueOf(false));
        parameters.put("API response Status", response.getStatus());

        // Sorting this copy leaves the order of the response's own list untouched.
        final ArrayList<ClassData> classes = new ArrayList<>(response.getClasses());
        if (response.isSuccess()) {
            // After sorting by date, element 0 is the earliest booked class, so a successful
            // response must carry at least one class.
            Collections.sort(classes, GetClassesResponse.getClassDataComparatorByDate());
            ClassData classData = classes.get(0);
            Visit classVisit = new Visit();
            classVisit.setId(classData.getId());
            classVisit.setClassName(classData.getClassDescription().getName());
            classVisit.setStartTimeString(DateFormatHelper.getTimeString(classData.getStartDateTime()));
            classVisit.setEndTimeString(DateFormatHelper.getDateString(classData.getEndDateTime()));

            // The review alarm targets the earliest class's end time and is labelled with the
            // selected gym's name, or the app name when no gym is selected.
            if(mCredentialsManager.areReviewNotificationsEnabled()) {
                String gymName = getFMAApplication().getSelectedGym() != null ? getFMAApplication().getSelectedGym().getName() : getString(R.string.app_name);
                AlarmUtils.addClassReviewNotificationAlarm(getContext(), classData.getId(), mCredentialsManager.getMasterLocationId(), gymName, classData.getEndDateTime());
            }

            // Updates the local class object to reflect the booking: the earliest class becomes
            // its only visit and the status id is set to 2.
            Visit[] visits = {classVisit};
            mClassObject.setVisits(visits);
            mClassObject.getStatus().setId(2);

            // The registered count is raised only when the class has a positive capacity.
            if (mClassObject.getCapacity() > 0) {
                mClassObject.setNumberRegistered(mClassObject.getNumberRegistered() + 1);
            }

            int hasFineLocationPermission = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION);

            // Broadcast a geofence registration request when fine location is granted
            if (hasFineLocationPermission == PackageManager.PERMISSION_GRANTED) {
                Intent registerGeofence = new Intent(GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER);
                getActivity().sendBroadcast(registerGeofence);
            }
        }
        else {
            parameters.put("ErrorMessage", response.getMergedErrorMessages());
        }

        // The summary lists every returned class, including failed ones. The positive button adds
        // only those without merged messages to the calendar, so with four classes where one has a
        // message, three are added. Any other button pops the screen.
        DialogFragment df = RecurringClassesFragmentDialog.newInstance(
                R.string.booking_summary,
                classes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ArrayList<ClassData> filteredClasses = new ArrayList<>();
                                for (ClassData classData : classes) {
                                    if (classData.getMergedMessages() == null || classData.getMergedMessages().size() == 0) {
                                        filteredClasses.add(classData);
                                    }
                                }
                                addBookedClassesToCalendar(filteredClasses);
                                break;
                            default:
                                ((MainNavigationActivity) getActivity()).popFragmentStack();
                        }
                    }
                },
                new EngageDialog.OnShareButtonClickListener() {
                    @Override
                    public void onShareButtonClick(DialogInterface d) {
                        shareButtonClick();
                    }
                }
        );
        DialogHelper.showFragmentDialog(getActivity(), df);
        // The event is recorded whether the booking succeeded or not.
        AnalyticsManager.getInstance().trackEvent("AddClientsToClasses", parameters);
    }

    @Override
    public void bookCrossRegionalClassesFinished(long classID) {
    }

    @Override
    public void waitlistCrossRegionalClassesFinished(long classID) {
    }

    @Override
    public void retrieveClassScheduleSuccess(final ClassSchedule classSchedule) {
        // Stored for counting, booking and saving to the instance bundle.
        mClassSchedule = classSchedule;

        daysOfWeekArray = new String[] {};
        daysOfWeekSelectionArray = new boolean[daysOfWeekArray.length];

        daysOfWeekArray = new String[]{};
        // The offered weekday names are the keys of the schedule's map, in the order of its key
        // set.
        Map<String, Integer> daysOfWeekMap = classSchedule.getDaysOfWeekString();
        Set<String> daysOfWeek = daysOfWeekMap.keySet();
        daysOfWeekArray = new String[daysOfWeek.size()];
        daysOfWeekSelectionArray = new boolean[daysOfWeekArray.length];
        daysOfWeekArray = daysOfWeek.toArray(daysOfWeekArray);

        // Select only the days of the week that are valid for this class, and
        // the current class only uses the start date
        for (int i = 0; i < daysOfWeekArray.length; i++) {
            // "%ta" formats the abbreviated weekday of the class start in the default locale, such
            // as "Tue". It is compared without regard to case, so only the class's own day starts
            // selected, and no day is selected when no key matches.
            if (String.format("%ta", mClassObject.getStartDate()).equalsIgnoreCase(
                    daysOfWeekArray[i])) {
                daysOfWeekSelectionArray[i] = true;
            }
        }

        // Later resumes will not fetch the schedule again.
        retrieveDaysOfWeek = false;

        // The count is refreshed now that a schedule exists, before the progress dialog is hidden.
        updateAmountOfReservations();
        getDialogHelper().hideModalProgressDialog();
    }

    @Override
    public void checkInSucceed(Visit visit) {

    }

    @Override
    public void checkInFailed(Exception error) {

    }

    @Override
    public void userIsNotVerified() {
        // Offers to resend the activation link.
        showNotVerifiedDialog();
    }

    @Override
    public void subscriberUserVerified() {
        // Continues the booking the domain object was already preparing.
        mBookingClassesViewDomain.executeBooking();
    }

    // ------------xxxx------------xxxx-----------
    // listeners for updating variables
    // ------------xxxx------------xxxx-----------

    // Listener for when the every weeks/month value changes in the dialog
    private EveryMonthWeekWheelDialogFragment.OnEveryMonthWeekValueChangedListener everyMonthWeekValueChangeListener = new EveryMonthWeekWheelDialogFragment.OnEveryMonthWeekValueChangedListener() {

        @Override
        public void onSingleValueChanged(String type, String amount) {
            // Both values come from the wheel dialog as display strings.
            everyAmountValue = amount;
            everyTypeValue = type;

            // Uses the same format as the initial build of row 0.
            String text = getString(R.string.reservation_weeks_row, everyAmountValue,
                    everyTypeValue);
            ReservationCellInfo info = reservationList.get(0);
            // add it to temporary hold
            info.setText(text);
            updateAmountOfReservations();
            listAdapter.notifyDataSetChanged();
        }
    };

    // Listener for when the days of week changes in the dialog
    private MultipleStringItemsFragmentDialog.OnMultipleStringItemsFragmentDialogListener daysOfWeekDialogListener = new MultipleStringItemsFragmentDialog.OnMultipleStringItemsFragmentDialogListener() {

        @Override
        public void onPositiveClickFragmentDialog(String[] items, boolean[] selectedPositions) {
            // Compacts the checked names the same way the initial build of row 1 does.
            String tempSelection[] = new String[items.length];

            int j = 0;
            for (int i = 0; i < items.length; i++) {
                if (selectedPositions[i]) {
                    tempSelection[j++] = items[i];
                }
            }
            String selectedDaysArray[] = new String[j];
            System.arraycopy(tempSelection, 0, selectedDaysArray, 0, selectedDaysArray.length);

            // The dialog was built from daysOfWeekArray, so its positions line up with that array
            // and only the selection array needs replacing.
            daysOfWeekSelectionArray = selectedPositions;
            ReservationCellInfo info = reservationList.get(1);
            info.setText(StringUtil.join(selectedDaysArray, " - "));
            updateAmountOfReservations();
            listAdapter.notifyDataSetChanged();
        }
    };

    private void addBookedClassesToCalendar(ArrayList<ClassData> filteredClasses) {
        // The calendar write needs the runtime permission; without it the classes are parked and a
        // request is made first.
        int hasWriteCalendarPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_CALENDAR);
        // If the permission has not been granted, request it
        if (hasWriteCalendarPermission != PackageManager.PERMISSION_GRANTED) {
            // Store the object to the bundle arguments for when the permission code returns
            // successfully
            Bundle fragmentArguments = this.getArguments();

            if (fragmentArguments == null) {
                fragmentArguments = new Bundle();
                this.setArguments(fragmentArguments);
            }
            // Stored under the key onRequestPermissionsResult reads after a grant.
            fragmentArguments.putParcelableArrayList("CalendarHelper.SAVED_PERMISSION_OBJECT", filteredClasses);

            // Check the permission
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR)) {
                String title = getString(R.string.permissions_request_title);
                String message = getString(R.string.permissions_request_calendar, getString(R.string.app_name));
                getDialogHelper().showInfoDialog(title, message, FontAwesomeIcons.fa_calendar, R.color.primaryAction, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR},
                                CalendarHelper.PERMISSIONS_REQUEST_CALENDAR);
                    }
                });
            }
            else {
                requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR},
                        CalendarHelper.PERMISSIONS_REQUEST_CALENDAR);
            }
        }
        else {
            // Each ClassData is converted to the ClassTypeObject form that CalendarHelper accepts.
            ArrayList<ClassTypeObject> classList = new ArrayList<>();
            for (int i = 0; i < filteredClasses.size(); i++) {
                classList.add(DomainObjectUtils.convertClassDataToClassTypeObject(filteredClasses.get(i)));
            }
            // The screen is popped after the user answers the calendar helper's dialog.
            CalendarHelper.addClassesToCalendar(getActivity(), classList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainNavigationActivity) getActivity()).popFragmentStack();
                }
            });
        }
    }

    @Override
    public Map<String, Object> createRetainedData() {
        HashMap<String, Object> retainedData = new HashMap<>();
        // Keyed by simple class name. loadRetainedData reads the key through
        // BookingClassesViewDomain.class, so the two keys match only while the instance's runtime
        // class is exactly that class.
        retainedData.put(mBookingClassesViewDomain.getClass().getSimpleName(), mBookingClassesViewDomain);
        return retainedData;
    }

    @Override
    public void loadRetainedData(@NonNull Map<String, Object> retainedData) {
        // Replaces the domain object with the retained one, which keeps a pending request and its
        // state across recreation.
        mBookingClassesViewDomain = (BookingClassesViewDomain) retainedData
                .get(BookingClassesViewDomain.class.getSimpleName());
    }
}
