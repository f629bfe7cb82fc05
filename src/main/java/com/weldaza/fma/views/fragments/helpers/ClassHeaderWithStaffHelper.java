/*
 * Fills a class or appointment header view with instructor, name, date, time, room and capacity
 * details. The constructor looks up every child view once from the given root and keeps them in
 * fields. Each setup method then writes into those same views, so one instance can be re-filled
 * for a new item. setupWithClassData, setupWithScheduleItem and setupWithClassSchedule all pass
 * their staff through updateStaffData, which shows or hides the instructor block and makes a tap
 * on the picture open that staff member's info screen. setupWithClassObject rewrites only the
 * duration and capacity line. The fragment supplies strings, resources, the context and the host
 * activity, so it must be attached while these run.
 */
package com.weldaza.fma.views.fragments.helpers;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CircleImageView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DateFormatHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.util.StringUtil;
import com.weldaza.fma.views.MainNavigationActivity;
import com.joanzapata.iconify.widget.IconTextView;
import com.galrelor.connect.utils.DomainObjectUtils;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Staff;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

public class ClassHeaderWithStaffHelper {

    /**
     * Source of strings, plural resources, the context for colors and the host activity used for
     * navigation.
     */
    private Fragment fragment;
    /**
     * staffDateInfo is the group toggled by setElementsEnabled; instructorInfo is hidden whenever
     * no staff is shown.
     */
    private ViewGroup staffDateInfo,
            instructorInfo;
    private TextView instructorName;
    private CircleImageView instructorPic;

    /**
     * classLengthRemainingSpaces holds one line built from several parts joined with " | ";
     * classRoom shows either the room or, for class schedules, the enrollment days.
     */
    private TextView className,
            classDate,
            classTime,
            classLengthRemainingSpaces,
            classRoom,
            classType;
    /**
     * Shown only when the first visit of a class is signed in.
     */
    private ViewGroup checkInBox;
    private IconTextView checkInIcon;


    public ClassHeaderWithStaffHelper(Fragment fragment, View v) {
        this.fragment = fragment;
        staffDateInfo = (ViewGroup) v.findViewById(R.id.profile_info);
        instructorInfo = (ViewGroup) v.findViewById(R.id.instructor_info);
        instructorName = (TextView) v.findViewById(R.id.class_instructor);
        instructorPic = (CircleImageView) v.findViewById(R.id.instructor_pic);
        className = (TextView) v.findViewById(R.id.className);
        classDate = (TextView) v.findViewById(R.id.classDate);
        classTime = (TextView) v.findViewById(R.id.classTime);
        classLengthRemainingSpaces = (TextView) v.findViewById(R.id.classLengthSpacesLeft);
        classRoom = (TextView) v.findViewById(R.id.classRoom);
        classType = (TextView) v.findViewById(R.id.classType);
        checkInBox = (ViewGroup) v.findViewById(R.id.checkInBox);
        checkInIcon = (IconTextView) v.findViewById(R.id.checkInIcon);
        // The icon color is derived once from the successAction color through ColorHelper, and
        // fragment.getContext() must already be available at construction time.
        checkInIcon.setTextColor(ColorHelper.textColorForBackground(ContextCompat.getColor(fragment.getContext(), R.color.successAction)));
    }

    /**
     * Rebuilds only the duration and capacity line, and a null data leaves every view unchanged.
     * Unlike setupWithClassData, the wait-list and full labels are added independently of each
     * other and of the capacity setting, so they can appear together with the spaces count.
     */
    public void setupWithClassObject(ClassTypeObject data, GymSettings settings, boolean isSubsInRed) {

        if (data == null) {
            return;
        }

        ArrayList<String> classLengthSpacesAvailable = new ArrayList<String>();
        if (settings.isClassDurationAvailable()) {

            long milliseconds1 = data.getStartDate().getTime();
            long milliseconds2 = data.getEndDate().getTime();
            long diff = milliseconds2 - milliseconds1;
            // Integer division truncates to whole minutes: 10:00 to 11:15 is 4,500,000 ms, giving
            // 75, and a 90-second span gives 1.
            long diffMinutes = diff / (60 * 1000);

            // The test is on milliseconds, so an end at or before the start adds nothing, while
            // any positive span is shown, rounded down.
            if (diff > 0) {
                classLengthSpacesAvailable.add(fragment.getString(R.string.classDuration, diffMinutes));
            }
        }

        int leftSpace = 0;

        // Boolean.TRUE.equals treats a null setting as false, which hides the spaces count.
        boolean isLeftSpacesAvailable = Boolean.TRUE.equals(settings.isSpaceInClassAvailable());
        boolean hideCapacityInfo = !isLeftSpacesAvailable;
        // Without a positive capacity, leftSpace stays 0 and no spaces count is added.
        if (data.getCapacity() > 0) {
            int capacity = data.getCapacity();
            int totalBooked = data.getNumberRegistered();

            leftSpace = capacity - totalBooked;
        }

        // Overbooking is clamped: capacity 20 with 23 registered gives -3, which becomes 0, so no
        // spaces count appears.
        if (leftSpace < 0) {
            leftSpace = 0;
        }

        if (data.isWaitlistable()) {
            classLengthSpacesAvailable.add(fragment.getString(R.string.class_wait_list));
        }

        if (data.isFull()) {
            classLengthSpacesAvailable.add(fragment.getString(R.string.class_full));
        }

        if (!hideCapacityInfo) {
            if (leftSpace > 0) {
                classLengthSpacesAvailable.add(fragment.getResources().getQuantityString(
                        R.plurals.pluralSpaceAvailable, leftSpace, leftSpace));
            }
        }

        // The list is copied to an array for StringUtil.join; an empty list is still joined and
        // written into the view.
        String[] lengthSpacesArray = new String[classLengthSpacesAvailable.size()];
        lengthSpacesArray = classLengthSpacesAvailable.toArray(lengthSpacesArray);
        String lengthSpaces = StringUtil.join(lengthSpacesArray, " | ");
        classLengthRemainingSpaces.setText(lengthSpaces);
    }

    /**
     * Fills every header view from a class instance: name, instructor, duration and capacity line,
     * date, start time, room and check-in badge, while the class type view is always hidden. The
     * staff is passed as a non-substitute, and a cancelled class shows the cancelled text in place
     * of the instructor name.
     */
    public void setupWithClassData(ClassTypeObject data, GymSettings settings, boolean isSubsInRed) {
        if (settings.isAllowMobileSignup() != null && settings.isAllowMobileSignup()) {
        }

        if (settings.getShowClassTypeInDetail() != null && settings.getShowClassTypeInDetail()) {
        }

        data.getStatus();

        boolean hideClassRoomInformation = false;
        // A null setting counts as false, so room details stay visible.
        if (settings.getHideClassRoomInformation() != null && settings.getHideClassRoomInformation()) {
            hideClassRoomInformation = true;
        }

        boolean isClassCanceled = data.isCancelled();

        Staff staff = data.getStaff();
        className.setText(data.getName());

        updateStaffData(staff, settings.isInstructorNameAvailable(), false, isClassCanceled, isSubsInRed);


        ArrayList<String> classLengthSpacesAvailable = new ArrayList<String>();
        if (settings.isClassDurationAvailable()) {
            long milliseconds1 = data.getStartDate().getTime();
            long milliseconds2 = data.getEndDate().getTime();
            long diff = milliseconds2 - milliseconds1;
            long diffMinutes = diff / (60 * 1000);

            if (diff > 0) {
                classLengthSpacesAvailable.add(fragment.getString(R.string.classDuration, diffMinutes));
            }
        }


        boolean isLeftSpacesAvailable = Boolean.TRUE.equals(settings.isSpaceInClassAvailable());
        int capacity = data.getCapacity();
        int totalBooked = data.getNumberRegistered();

        boolean hideCapacityInfo = false;
        // A capacity of zero suppresses the spaces count and the wait-list label, just as a
        // disabled or null spaces setting does.
        if (!isLeftSpacesAvailable || capacity == 0) {
            hideCapacityInfo = true;
        }
        // With capacity 0 this is minus the registered count, which the clamp below turns into 0.
        int leftSpace = capacity - totalBooked;

        if (leftSpace < 0) {
            leftSpace = 0;
        }

        // At most one label is added, checked in this order. Example: capacity 20 with 20
        // registered gives leftSpace 0, so a wait-listable class the user has not booked shows the
        // wait-list label, otherwise the full label. The full label ignores hideCapacityInfo, so
        // it still shows when the spaces setting is off, but never for capacity 0.
        if (!hideCapacityInfo && leftSpace > 0) {
            classLengthSpacesAvailable.add(fragment.getResources().getQuantityString(
                    R.plurals.pluralSpaceAvailable, leftSpace, leftSpace));
        } else if (!hideCapacityInfo && data.isWaitlistable() && !data.isBooked()) {
            classLengthSpacesAvailable.add(fragment.getString(R.string.class_wait_list));
        } else if (capacity > 0 && leftSpace == 0) {
            classLengthSpacesAvailable.add(fragment.getString(R.string.class_full));
        }

        String[] lengthSpacesArray = new String[classLengthSpacesAvailable.size()];
        lengthSpacesArray = classLengthSpacesAvailable.toArray(lengthSpacesArray);
        String lengthSpaces = StringUtil.join(lengthSpacesArray, " | ");
        classLengthRemainingSpaces.setText(lengthSpaces);

        // The pattern uses the default locale: full weekday name, a slash, full month name and
        // two-digit day.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE / MMMM dd");
        DateFormat timeFormatter = DateFormatHelper.getSupportedTimeFormatter();
        classDate.setText(dateFormatter.format(data.getStartDate()));
        // A class whose time is TBD shows the TBD text instead of a formatted start time.
        if (data.isClassTimeTBD()) {
            classTime.setText(R.string.enrollment_time_tbd);
        } else {
            classTime.setText(timeFormatter.format(data.getStartDate()));
        }

        // The room is hidden when the setting asks for it, when there is no room, or when its name
        // is empty.
        if (hideClassRoomInformation || data.getRoom() == null || StringUtil.isEmpty(data.getRoom().getName())) {
            classRoom.setVisibility(View.GONE);
        } else {
            classRoom.setVisibility(View.VISIBLE);
            // The name goes through Html.fromHtml, so markup and entities in it are rendered
            // rather than shown literally.
            Spanned classRoomString = Html.fromHtml(data.getRoom().getName());
            classRoom.setText(fragment.getString(R.string.class_room, classRoomString));
        }

        boolean isCheckedIn = false;
        // Only the first visit is checked, and a null or empty visits array counts as not checked
        // in.
        if (data.getVisits() != null && data.getVisits().length > 0 && data.getVisits()[0].isSignedIn()) {
            isCheckedIn = true;
        }

        if (isCheckedIn) {
            checkInBox.setVisibility(View.VISIBLE);
        } else {
            checkInBox.setVisibility(View.GONE);
        }

        classType.setVisibility(View.GONE);
    }

    /**
     * Shows the instructor block only for a non-null, unmasked staff when the instructor-name
     * setting allows it. Otherwise it hides the block, blanks the name and removes the picture's
     * click listener, so a reused header cannot open an earlier staff member.
     */
    private void updateStaffData(Staff staff, boolean isInstructorAvailable, boolean isSubstitute, final boolean classCanceled, boolean isSubsInRed) {

        // Picture styling and the placeholder are reset on every call, before any image URL is
        // applied.
        instructorPic.setFillColorResource(R.color.classDetailTextColor);
        instructorPic.setBorderColorResource(R.color.classDetailTextColor);
        instructorPic.setDefaultImageResId(R.drawable.staff_profile);


        if (staff != null && !staff.isMasked() && isInstructorAvailable) {
            instructorInfo.setVisibility(View.VISIBLE);
            String thumbUrl = staff.getImageUrl();
            if (thumbUrl != null) {
                instructorPic.setImageUrl(thumbUrl, MbDataService.getServiceInstance().getImageLoader());
            }
            // For a cancelled class the name text is replaced but its color is not touched, so the
            // color from an earlier call remains.
            if (classCanceled) {
                instructorName.setText(R.string.class_cancelled);
            } else {
                // Red applies only when both flags are set; otherwise the regular detail text
                // color is restored, which matters when the view is reused.
                if (isSubstitute && isSubsInRed) {
                    instructorName.setTextColor(Color.RED);
                } else {
                    instructorName.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.classDetailTextColor));
                }

                String staffName = staff.getName();
                // A null name shows as empty text; otherwise HTML in the name is rendered.
                instructorName.setText(staffName != null ? Html.fromHtml(staffName) : "");


            }
            // The listener casts the host activity to MainNavigationActivity, so this header must
            // live in that activity. It pushes the staff info fragment for this staff onto the
            // activity's stack.
            instructorPic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((MainNavigationActivity) fragment.getActivity()).addFragmentToStack(NavigationActivityHelper.getScheduleStaffInfoFragment(staff));
                }
            });

        } else {
            instructorInfo.setVisibility(View.GONE);
            instructorName.setText("");
            instructorPic.setOnClickListener(null);
        }
    }

    /**
     * Accepts the app's own Staff model, converts it with DomainObjectUtils to the domain Staff
     * and delegates, so both staff types take the same display path.
     */
    private void updateStaffData(com.weldaza.fma.model.Staff staffSoap, boolean isInstructorAvailable, boolean isSubstitute, final boolean classCanceled, boolean isSubsInRed) {
        Staff staff = DomainObjectUtils.convertSOAPStaffToReST(staffSoap);
        updateStaffData(staff, isInstructorAvailable, isSubstitute, classCanceled, isSubsInRed);
    }


    /**
     * Only the staff/date group is enabled or disabled; the other views are left as they are.
     */
    public void setElementsEnabled(boolean enabled) {
        staffDateInfo.setEnabled(enabled);
    }

    /**
     * Fills the header for an appointment. The date comes from the item's own start, while the
     * time text comes from the startTime and endTime arguments, shown as a range when endTime is
     * given. Room and class type are hidden, and the length line is hidden when the
     * hide-appointment-length setting is true.
     */
    public void setupWithScheduleItem(ScheduleItem scheduleItem, GymSettings settings, Date startTime, Date endTime) {
        com.weldaza.fma.model.Staff staff = scheduleItem.getStaff();
        boolean hideAppointmentLength = false;
        // A null setting leaves the length line shown.
        if (settings.getHideAppointmentLength() != null)
            hideAppointmentLength = settings.getHideAppointmentLength();

        updateStaffData(staff, settings.isInstructorNameAvailable(), false, false, false);
        className.setText(scheduleItem.getSessionType().getName());

        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE / MMMM dd");
        DateFormat timeFormatter = DateFormatHelper.getSupportedTimeFormatter();

        classDate.setText(dateFormatter.format(scheduleItem.getStartDateTime()));
        classTime.setText(endTime != null ? String.format("%s - %s", timeFormatter.format(startTime), timeFormatter.format(endTime))
                : timeFormatter.format(startTime));
        classRoom.setVisibility(View.GONE);
        classType.setVisibility(View.GONE);

        classLengthRemainingSpaces.setVisibility(hideAppointmentLength ? View.GONE : View.VISIBLE);

        if (!hideAppointmentLength) {// calculating appointment length via the default time length on the session type

            SessionType scheduleItemSessionType = scheduleItem.getSessionType();
            // A missing session type or default length counts as 0, and 0 falls back to the item's
            // start and end. Example: no default and 9:00 to 9:45 gives 2,700,000 ms, so 45
            // minutes; with no end time the length stays 0 and is still written.
            int classLength = scheduleItemSessionType != null ? (scheduleItemSessionType.getDefaultTimeLength() != null ? scheduleItemSessionType.getDefaultTimeLength() : 0) : 0;
            if (classLength == 0 && scheduleItem.getEndDateTime() != null) {
                long milliseconds1 = scheduleItem.getStartDateTime().getTime();
                long milliseconds2 = scheduleItem.getEndDateTime().getTime();
                long diff = milliseconds2 - milliseconds1;
                long diffMinutes = diff / (60 * 1000);
                classLength = (int) diffMinutes;
            }
            classLengthRemainingSpaces.setText(fragment.getString(R.string.classDuration, classLength));
        }

    }

    /**
     * Fills the header for a recurring schedule: the class name from its description (empty when
     * there is none), a short-format date range, a start-to-end time range, and the weekdays,
     * which updateEnrollmentDays writes into the room view.
     */
    public void setupWithClassSchedule(ClassSchedule data, GymSettings settings) {
        com.weldaza.fma.model.Staff staff = data.getStaff();
        ClassDescription desc = data.getClassDescription();
        updateStaffData(staff, settings.isInstructorNameAvailable(), false, false, false);

        if (desc != null) {
            className.setText(desc.getName());
        } else {
            className.setText("");
        }
        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
        DateFormat timeFormatter = DateFormatHelper.getSupportedTimeFormatter();

        String startTime;
        if (data.getStartTime() != null) {
            startTime = timeFormatter.format(data.getStartTime());
        } else {
            // A missing start shows the TBD text and a missing end an empty string, so the " - "
            // separator stays with nothing after it.
            startTime = fragment.getString(R.string.enrollment_time_tbd);
        }
        String endTime;
        if (data.getEndTime() != null) {
            endTime = timeFormatter.format(data.getEndTime());
        } else {
            endTime = "";
        }
        String enrollmentTime = String.format("%s - %s", startTime, endTime);

        // DateFormat.SHORT gives the locale's short date form for both ends of the range.
        classDate.setText(String.format("%s - %s", dateFormatter.format(data.getStartDate()), dateFormatter.format(data.getEndDate())));
        classTime.setText(enrollmentTime);
        updateEnrollmentDays(data);

        if (settings.isClassDurationAvailable()) {
            String classLength = "";
            // A missing start or end time counts as 0 ms in the difference.
            long milliseconds1 = 0, milliseconds2 = 0;
            if (data.getStartTime() != null) {
                milliseconds1 = data.getStartTime().getTime();
            }

            if (data.getEndTime() != null) {
                milliseconds2 = data.getEndTime().getTime();
            }
            long diff = milliseconds2 - milliseconds1;
            long diffMinutes = diff / (60 * 1000);

            // At zero or negative minutes the line stays visible but empty.
            if (diffMinutes > 0) {
                classLength = fragment.getString(R.string.classDuration, diffMinutes);
            }
            classLengthRemainingSpaces.setVisibility(View.VISIBLE);
            classLengthRemainingSpaces.setText(classLength);
        } else {
            classLengthRemainingSpaces.setVisibility(View.GONE);
            classLengthRemainingSpaces.setText("");
        }

        classType.setVisibility(View.GONE);

    }

    /**
     * Uses only the keys of the days-of-week map, joined with " - ", and writes them into the room
     * view. Their order is the iteration order of the key set that getDaysOfWeekString returns.
     */
    protected void updateEnrollmentDays(ClassSchedule data) {
        Set<String> days = data.getDaysOfWeekString().keySet();
        String[] daysArray = new String[days.size()];
        daysArray = days.toArray(daysArray);

        classRoom.setText(StringUtil.join(daysArray, " - "));
    }
}
