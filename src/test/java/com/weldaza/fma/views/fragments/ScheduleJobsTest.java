package com.weldaza.fma.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.galrelor.domain.ClassTypeObject;
import com.weldaza.fma.AppTest;
import com.weldaza.fma.R;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.model.views.MenuDrawerItemMBOTab;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.SectionArrayAdapter;
import com.weldaza.fma.views.widgets.calendarview.CalendarAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Predicate;

/**
 * Jobs 14-24: the schedule tabs (classes by day, instructor filter, workshops, single-day workshops, appointment
 * times) and a class's detail, booking, wait list, cancelling and recurring booking. The first studio is Lotus
 * Downtown; the wait-listed Power Yoga is at Lotus Riverside.
 */
public class ScheduleJobsTest extends AppTest {

    /** Job 14: the class tab lists the studio's classes; a day picked in the calendar starts the list at that day. */
    @Test
    public void classScheduleShowsTheDayPicked() {
        MainNavigationActivity main = openMain(chooseStudio());
        waitFor("the classes", () -> shows(list(main), "Morning Flow"));

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 3);
        main.getActionBarCustomView().findViewById(R.id.schedule_calendar).performClick();
        pickDay(day);
        String header = new SimpleDateFormat("EEEE / MMMM dd").format(day.getTime()).toUpperCase();
        day.set(Calendar.HOUR_OF_DAY, 0);
        // the list of today may show that day too: wait for the list that starts at it
        waitFor("the day picked", () -> shows(list(main), header) && startsAt(list(main), day.getTime()));
        assertTrue(shows(list(main), "Morning Flow"));
    }

    /** Job 15: a logged-in client filters the classes by instructor. */
    @Test
    public void filterByInstructorShowsOnlyTheirClasses() {
        MainNavigationActivity main = loggedIn(chooseStudio(), JANE, JANE_PASSWORD);
        waitFor("the classes", () -> shows(list(main), "Morning Flow") && shows(list(main), "Mat Pilates"));

        main.getActionBarCustomView().findViewById(R.id.schedule_filter).performClick();
        tapPopupItem(main.getString(R.string.filter_staff_title));
        AlertDialog dialog = dialog(main.getString(R.string.select_staff));
        dialog.findViewById(R.id.allStaffCheckbox).performClick();
        ListView staff = (ListView) dialog.findViewById(R.id.staffListView);
        layOut(staff);
        for (int i = 0; i < staff.getChildCount(); i++) {
            if (shows(staff.getChildAt(i), "Marco Rossi")) {
                staff.getChildAt(i).performClick();
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("the filter", () -> !shows(list(main), "Morning Flow"));
        assertTrue(shows(list(main), "Mat Pilates"));
    }

    /** Job 16: the workshop tab lists the workshops of the tab's programs. */
    @Test
    public void workshopTabListsTheWorkshops() {
        MainNavigationActivity main = openMain(chooseStudio());
        openTab(main, tab -> tab.getIsEnrollment() && !tab.getIsReservation());
        waitFor("the workshops", () -> shownFragment(main, R.id.fragment_content) instanceof ScheduleEnrollments
                && shows(list(main), "Intro to Handstands"));
        assertEquals(View.GONE, main.getActionBarCustomView().findViewById(R.id.schedule_calendar).getVisibility());
    }

    /** Job 17: with workshops shown as classes, a workshop tab lists the workshop's single days like classes. */
    @Test
    public void singleDayWorkshopsListedAsClasses() {
        Intent start = chooseStudio();
        credentials().getGymInfo().getSettings().setShowWorkshopsInClassesTab(true);
        MainNavigationActivity main = openMain(start);
        openTab(main, tab -> tab.getIsEnrollment() && tab.getIsReservation());
        waitFor("the workshop days", () -> shownFragment(main, R.id.fragment_content) instanceof ScheduleSingleDayEnrollments
                && shows(list(main), "Intro to Handstands"));
    }

    /** Job 18: the appointment tab lists the session types; a type shows its free times with the staff. */
    @Test
    public void appointmentTypeShowsItsFreeTimes() {
        MainNavigationActivity main = openMain(chooseStudio());
        openTab(main, MBOTab::getIsAppointment);
        waitFor("the appointment tab", () -> shownFragment(main, R.id.fragment_content) instanceof ScheduleAppointments);
        assertEquals(View.GONE, main.getActionBarCustomView().findViewById(R.id.schedule_calendar).getVisibility());
        waitFor("the session type", () -> {
            RecyclerView list = list(main);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), "Personal Training")) {
                    list.getChildAt(i).performClick();
                    return true;
                }
            }
            return false;
        });
        waitFor("the free times", () -> shownFragment(main, R.id.fragment_content) instanceof ScheduleAppointmentItemsFragment
                && shows(list(main), "Marco Rossi"));
    }

    /** Job 19: a tapped class shows its instructor, description, length and free spaces. */
    @Test
    public void classDetailShowsStaffDescriptionAndSpaces() {
        MainNavigationActivity main = openMain(chooseStudio());
        tapClass(main, "Morning Flow", 1);
        View detail = main.findViewById(R.id.fragment_content);
        waitFor("the class detail", () -> shows(detail, "Anna Berg") && shows(detail, "A gentle vinyasa to start the day."));
        assertTrue(shows(detail, "60 min | 15 spaces left"));
    }

    /** Job 20: a client with a class pass books a class; the studio then holds the booking. */
    @Test
    public void bookAClass() {
        MainNavigationActivity main = loggedIn(chooseStudio(), JANE, JANE_PASSWORD);
        tapClass(main, "Morning Flow", 1);
        clickClassButton(main, R.string.class_signup_button);
        closeDialog("You are now registered for Morning Flow.");
        waitForClassButton(main, R.string.class_cancel_button);
    }

    /** Job 20, rule: a full class without a wait list can't be booked. */
    @Test
    public void fullClassCantBeBooked() {
        MainNavigationActivity main = loggedIn(chooseStudio(), JANE, JANE_PASSWORD);
        tapClass(main, "Mat Pilates", 1);
        assertFalse(waitForClassButton(main, R.string.class_signup_button_full).isEnabled());
    }

    /** Job 21: a full class with an open wait list takes the client onto the wait list. */
    @Test
    public void joinAWaitlist() {
        MainNavigationActivity main = loggedIn(chooseStudio(RIVERSIDE), JANE, JANE_PASSWORD);
        tapClass(main, "Power Yoga", 2);
        clickClassButton(main, R.string.class_waitlist_button);
        closeDialog("You have been added to the wait list for Power Yoga.");
        waitForClassButton(main, R.string.class_cancel_waitlist_button);
    }

    /** Job 22: the client leaves a wait list they are on. */
    @Test
    public void leaveAWaitlist() {
        MainNavigationActivity main = loggedIn(chooseStudio(RIVERSIDE), JANE, JANE_PASSWORD);
        tapClass(main, "Power Yoga", 1);
        clickClassButton(main, R.string.class_cancel_waitlist_button);
        answerDialog(main.getString(R.string.class_remove_waitlist_warning_msg, "Power Yoga"));
        closeDialog("You have been removed from the wait list for Power Yoga.");
        waitForClassButton(main, R.string.class_waitlist_button);
    }

    /** Job 23: the client cancels a booked class (outside the late-cancel window); the class is bookable again. */
    @Test
    public void cancelABooking() {
        MainNavigationActivity main = loggedIn(chooseStudio(), JANE, JANE_PASSWORD);
        tapClass(main, "Morning Flow", 2);
        clickClassButton(main, R.string.class_cancel_button);
        answerDialog(main.getString(R.string.class_cancel_warning_msg, "Morning Flow"));
        closeDialog("Your reservation for Morning Flow has been cancelled.");
        waitForClassButton(main, R.string.class_signup_button);
    }

    /** Job 23, rule: cancelling a class that starts within the late-cancel window warns that it is a late cancel. */
    @Test
    public void lateCancelIsWarnedOf() {
        MainNavigationActivity main = loggedIn(chooseStudio(), OMAR, OMAR_PASSWORD);
        tapClass(main, "Express Stretch", 1);
        clickClassButton(main, R.string.class_cancel_button);
        answerDialog(main.getString(R.string.class_late_cancel_warning_msg, "Express Stretch"));
        closeDialog("Your reservation for Express Stretch has been cancelled.");
        waitForClassButton(main, R.string.class_signup_button);
    }

    /** Job 24: the client books the class for its weekday in the weeks up to an end date. */
    @Test
    public void bookRecurringClasses() {
        MainNavigationActivity main = loggedIn(chooseStudio(), JANE, JANE_PASSWORD);
        ClassTypeObject klass = tapClass(main, "Morning Flow", 1);
        waitFor("the recurring button", () -> main.findViewById(R.id.book_multiple).isShown());
        main.findViewById(R.id.book_multiple).performClick();
        waitFor("the recurring screen", () -> shownFragment(main, R.id.fragment_content) instanceof ScheduleClassSignupFragment
                && noProgress(main));

        ListView rows = (ListView) main.findViewById(R.id.class_reservation_list);
        layOut(rows);
        rows.performItemClick(rows.getChildAt(3), 3, 3); // the end date
        shadowOf(Looper.getMainLooper()).idle();
        Calendar end = Calendar.getInstance();
        end.setTime(klass.getStartDate());
        end.add(Calendar.DAY_OF_YEAR, 7);
        pickDay(end);
        shadowOf(Looper.getMainLooper()).idle();
        layOut(rows);
        assertTrue(shows(rows.getChildAt(4), "2"));

        main.findViewById(R.id.class_reservation_recurring).performClick();
        AlertDialog summary = dialog(main.getString(R.string.booking_summary));
        assertEquals(2, ((ExpandableListView) find(summary.getWindow().getDecorView(), ExpandableListView.class)).getCount());
        assertTrue(summary.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        summary.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitForClassButton(main, R.string.class_cancel_button);
    }

    private static MainNavigationActivity loggedIn(Intent start, String email, String password) {
        logIn(email, password);
        return openMain(start);
    }

    /** Taps the drawer's schedule tab that matches. */
    private static void openTab(MainNavigationActivity main, Predicate<MBOTab> which) {
        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.menu_drawer);
        for (int g = 0; g < drawer.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < drawer.getExpandableListAdapter().getChildrenCount(g); c++) {
                Object item = drawer.getExpandableListAdapter().getChild(g, c);
                if (item instanceof MenuDrawerItemMBOTab && which.test(((MenuDrawerItemMBOTab) item).getScheduleTabInfo())) {
                    main.onChildClick(drawer, null, g, c, 0);
                    return;
                }
            }
        }
        throw new AssertionError("No such tab in the drawer");
    }

    /** Taps the n-th (from 1) class of this name after now in the shown schedule and waits for its detail. */
    private static ClassTypeObject tapClass(MainNavigationActivity main, String name, int n) {
        ClassTypeObject[] tapped = new ClassTypeObject[1];
        waitFor("the " + n + ". " + name, () -> {
            RecyclerView list = list(main);
            SectionArrayAdapter<?> adapter = (SectionArrayAdapter<?>) list.getAdapter();
            for (int i = 0, found = 0; adapter != null && i < adapter.getItemCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof ClassTypeObject && name.equals(((ClassTypeObject) item).getName())
                        && ((ClassTypeObject) item).getStartDate().after(new Date()) && ++found == n) {
                    list.scrollToPosition(i);
                    layOut(list);
                    list.findViewHolderForAdapterPosition(i).itemView.performClick();
                    tapped[0] = (ClassTypeObject) item;
                    return true;
                }
            }
            return false;
        });
        waitFor("the class detail", () -> shownFragment(main, R.id.fragment_content) instanceof ScheduleClassDetail);
        return tapped[0];
    }

    /** The class detail's button, once it shows this text and the screen waits for no answer. */
    private static Button waitForClassButton(MainNavigationActivity main, int text) {
        waitFor("the button " + main.getString(text), () -> {
            Button button = (Button) main.findViewById(R.id.class_button);
            return button != null && button.isShown() && button.getText().toString().equals(main.getString(text)) && noProgress(main);
        });
        return (Button) main.findViewById(R.id.class_button);
    }

    private static void clickClassButton(MainNavigationActivity main, int text) {
        waitForClassButton(main, text).performClick();
    }

    /** Answers yes to the question shown. */
    private static void answerDialog(String question) {
        dialog(question).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Closes the success dialog that shows this text. */
    private static void closeDialog(String text) {
        AlertDialog dialog = dialog(text);
        Button close = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        (close.isShown() ? close : dialog.getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
    }

    /** Whether no class of the list starts before this time. */
    private static boolean startsAt(RecyclerView list, Date time) {
        SectionArrayAdapter<?> adapter = (SectionArrayAdapter<?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ClassTypeObject && ((ClassTypeObject) item).getStartDate().before(time)) {
                return false;
            }
        }
        return true;
    }

    /** The shown list, laid out so its rows are views. */
    private static RecyclerView list(MainNavigationActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_content).findViewById(android.R.id.list);
        layOut(list);
        return list;
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    /** Taps the item of the shown popup menu that has this title. */
    private static void tapPopupItem(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            ListView menu = (ListView) find(root, ListView.class);
            for (int i = 0; menu != null && i < menu.getChildCount(); i++) {
                if (shows(menu.getChildAt(i), title)) {
                    menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
                    return;
                }
            }
        }
        throw new AssertionError("No popup item " + title);
    }

    /** Taps the day in the open calendar dialog. */
    private static void pickDay(Calendar day) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.calendar_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            CalendarAdapter.DayCell cell = (CalendarAdapter.DayCell) grid.getItemAtPosition(i);
            if (cell.getYear() == day.get(Calendar.YEAR) && cell.getMonth() == day.get(Calendar.MONTH)
                    && cell.getDay() == day.get(Calendar.DAY_OF_MONTH)) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        dialog.findViewById(R.id.calendar_next).performClick();
        pickDay(day);
    }
}
