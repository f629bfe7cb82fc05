/*
 * Turns class records into plain calendar entries, then writes them to or deletes them from the
 * device calendar through the calendar content provider; it also holds a few standalone date
 * helpers. On the add path, ClassTypeObject lists and ClassSchedule enrollments are first
 * flattened into CalendarData items. The list-based addClassesToCalendar then asks which calendar
 * to use and inserts the events, with optional reminders, on a worker thread. Removal deletes only
 * events whose title, start and end millis exactly equal the given values, so an entry can be
 * removed only while those three values match what was inserted. getEnrollmentDates expands a
 * weekly schedule into one start date per occurrence.
 */
package com.weldaza.fma.util;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.Toast;

import com.weldaza.fma.R;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.galrelor.domain.ClassTypeObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import timber.log.Timber;

public class CalendarHelper {
    public static final String ARG_SHOULD_POP_FRAGMENT = "CalendarHelper.ARG_SHOULD_POP_FRAGMENT";
    public static final int PERMISSIONS_REQUEST_CALENDAR = 273;
    public static final String SAVED_PERMISSION_OBJECT = "CalendarHelper.SAVED_PERMISSION_OBJECT";

    /**
     * Maps each ClassTypeObject to a CalendarData and hands the list to the overload that owns the
     * dialog and the inserts. The title is the class name and the dates are copied as they are.
     * The location is getFullAddress(true), and the description has its HTML markup turned into
     * plain text by Html.fromHtml.
     */
    public static void addClassesToCalendar(final Context ctx, List<ClassTypeObject> classes, final DialogInterface.OnClickListener callback) {
        List<CalendarData> list = new ArrayList<>();
        for (ClassTypeObject cData : classes) {
            CalendarData c = new CalendarData();
            c.setTitle(cData.getName());
            c.setStartTime(cData.getStartDate());
            c.setEndTime(cData.getEndDate());
            String location = cData.getLocation().getFullAddress(true);
            c.setLocation(location);
            c.setDescription(Html.fromHtml(cData.getDescription()).toString());
            list.add(c);
        }
        addClassesToCalendar(list, callback, ctx);
    }

    /**
     * Returns as soon as the dialog is shown; the inserts happen later, only after the user taps a
     * calendar. If the calendar query gives null or no rows, no dialog appears and the callback is
     * never called. An exception while querying or building the dialog is logged and reported with
     * a toast. The cursor is closed in finally on every path.
     */
    public static void addClassesToCalendar(final List<CalendarData> calendarItems, final DialogInterface.OnClickListener callback, final Context ctx) {
        Cursor cursor = null;
        try {
            ContentResolver cr = ctx.getContentResolver();
            String displayNameProjection;
            displayNameProjection = "calendar_displayName";
            // Column 0 of the projection is the calendar _id and column 1 is its display name; the
            // copy loop below reads them by those indexes.
            cursor = cr.query(Uri.parse("content://com.android.calendar/calendars"),
                    (new String[]{"_id", displayNameProjection}), null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The rows are copied into arrays because finally closes the cursor right after
                // the dialog is shown, before any tap. The listener reads only these arrays, and
                // which indexes calIds in the same order as calNames.
                final String[] calNames = new String[cursor.getCount()];
                final int[] calIds = new int[cursor.getCount()];
                for (int i = 0; i < calNames.length; i++) {
                    calIds[i] = cursor.getInt(0);
                    calNames[i] = cursor.getString(1);
                    cursor.moveToNext();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                // Checked item -1 means no calendar is preselected, so the first tap both chooses
                // the calendar and runs the listener.
                builder.setSingleChoiceItems(calNames, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int which) {
                        if (calendarItems.size() > 0) {
                            // The Handler is created on the thread that runs onClick, so the
                            // success toast can be posted back to that thread from the worker.
                            final Handler mHandler = new Handler();
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    for (CalendarData cData : calendarItems) {
                                        // Start and end are stored as epoch milliseconds; the
                                        // remove methods match on these same values.
                                        long dtstart = cData.getStartTime().getTime();
                                        long dtend = cData.getEndTime().getTime();
                                        ContentValues cv = new ContentValues();
                                        cv.put("calendar_id", Integer.valueOf(calIds[which]));
                                        cv.put("title", cData.getTitle());
                                        // When the customization flag is set, the event is
                                        // inserted without a location.
                                        if (!ApplicationConstants.CUSTOMIZATIONS_HIDE_CALENDAR_ADDRESS)
                                            cv.put("eventLocation", cData.getLocation());
                                        cv.put("description", cData.getDescription());
                                        cv.put("dtstart", dtstart);
                                        cv.put("eventTimezone", TimeZone.getDefault().getDisplayName());
                                        // hasAlarm is set to 1 on every event, even when the
                                        // preference below is 0 and no reminder row is added.
                                        cv.put("hasAlarm", Integer.valueOf(1));
                                        cv.put("dtend", dtend);
                                        Uri newEvent = cr.insert(Uri.parse("content://com.android.calendar/events"), cv);
                                        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(ctx);
                                        String prefCalendarReminder = ctx.getString(R.string.preference_key_calendar_reminder);
                                        // The reminder preference is stored as a string and read
                                        // again for each item; the default "0" means no reminder,
                                        // and "15" would add a reminder 15 minutes before the
                                        // start.
                                        int calendarReminderPreference = Integer.valueOf(preference.getString(prefCalendarReminder, "0"));
                                        // insert event reminder
                                        if (newEvent != null && calendarReminderPreference > 0) {
                                            // The URI returned by insert ends with the new event's
                                            // row id, which links the reminder row to that event.
                                            long id = Long.parseLong(newEvent.getLastPathSegment());
                                            ContentValues values = new ContentValues();
                                            values.put("event_id", id);
                                            values.put("method", 1);
                                            values.put("minutes", calendarReminderPreference);
                                            cr.insert(Uri.parse("content://com.android.calendar/reminders"), values);
                                        }
                                    }
                                    // The toast is posted once after the loop, however many
                                    // inserts returned null.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ctx, R.string.calendar_added_success, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
                            thread.start();
                        }

                        // The dialog is closed and the callback fired right after the thread
                        // starts, not when the inserts finish. With an empty list no thread
                        // starts, but the dialog still closes and the callback still gets
                        // BUTTON_POSITIVE.
                        dialog.cancel();

                        if (callback != null) {
                            callback.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Exception e) {
            Timber.e(e, "Fail to add to calendar!");
            Toast.makeText(ctx, R.string.calendar_not_available, Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Selects events by title alone across all calendars, since there is no calendar_id filter. It
     * logs each match's title, start and end, and returns the _id values in cursor order. A null
     * cursor gives an empty list.
     */
    protected static List<Long> queryForCalendarEvent(Context ctx, ClassData mClassData) {
        String[] EVENT_PROJECTION = new String[]{
                "_id",
                "account_name",
                "calendar_displayName",
                "ownerAccount",
                "title",
                "dtstart",
                "dtend"
        };

        ContentResolver cr = ctx.getContentResolver();

        String title = mClassData.getClassDescription().getName();
        Uri uri = Uri.parse("content://com.android.calendar/events");

        Cursor cur = cr.query(uri, EVENT_PROJECTION, "title=?", new String[]{title}, null);

        List<Long> eventIDs = new ArrayList<>();

        if (cur != null) {
            while (cur.moveToNext()) {
                // The indexes follow EVENT_PROJECTION: 0 is _id, 4 title, 5 dtstart and 6 dtend.
                long calID = cur.getLong(0);
                String eventTitle = cur.getString(4);
                long eventDtStart = cur.getLong(5);
                long eventDtEnd = cur.getLong(6);
                Date c = new Date(eventDtStart);
                Timber.i("Calendar Event ( %1$s/%2$s-%3$d)", eventTitle, c, eventDtEnd);
                eventIDs.add(calID);
            }
            cur.close();
        }

        return eventIDs;
    }

    /**
     * Deletes, for each class, the events whose title, dtstart and dtend equal its name and start
     * and end millis, the same values the ClassTypeObject add path writes. It runs on the caller's
     * thread. An exception stops the remaining deletes and is only logged. The callback always
     * fires from finally, with a null dialog and 0 as which, even after a failure.
     */
    public static void removeClassesFromCalendar(final Context ctx, List<ClassTypeObject> classes, final DialogInterface.OnClickListener callback) {
        try {
            ContentResolver cr = ctx.getContentResolver();
            if (classes.size() > 0) {
                for (ClassTypeObject cData : classes) {
                    String title = cData.getName();
                    long dtstart = cData.getStartDate().getTime();
                    long dtend = cData.getEndDate().getTime();
                    // Selection arguments must be strings, so the millis are written as decimal
                    // text, for example 1700000000000 becomes "1700000000000".
                    int i = cr.delete(
                            Uri.parse("content://com.android.calendar/events"),
                            "title=? and dtstart=? and dtend=?",
                            new String[]{title, dtstart + "", dtend + ""});
                    Timber.i("Calendar Event removed (%d)", i);
                }
            }
        } catch (Exception e) {
            Timber.e(e, "Fail to remove from calendar!");
        } finally {
            if (callback != null) {
                callback.onClick(null, 0);
            }
        }
    }

    /**
     * Same matching rule as the ClassTypeObject overload, but takes CalendarData items, such as
     * those built by addEnrollmentToUserCalendar. Each item's title, start and end must equal what
     * was inserted for the delete to match.
     */
    public static void removeClassesFromCalendar(final List<CalendarData> calendarItems, final Context ctx, final DialogInterface.OnClickListener callback) {
        try {
            ContentResolver cr = ctx.getContentResolver();
            if (calendarItems.size() > 0) {
                for (CalendarData cData : calendarItems) {
                    String title = cData.getTitle();
                    long dtstart = cData.getStartTime().getTime();
                    long dtend = cData.getEndTime().getTime();
                    int i = cr.delete(
                            Uri.parse("content://com.android.calendar/events"),
                            "title=? and dtstart=? and dtend=?",
                            new String[]{title, dtstart + "", dtend + ""});
                    Timber.i("Calendar Event removed (%d)", i);
                }
            }
        } catch (Exception e) {
            Timber.e(e, "Fail to remove from calendar!");
        } finally {
            if (callback != null) {
                callback.onClick(null, 0);
            }
        }
    }

    /**
     * Creates one CalendarData for each weekly occurrence from getEnrollmentDates, then hands the
     * list to the dialog flow. Each end is on the same date as its start but at the hour and
     * minute of getEndTime, with seconds zeroed. If getEndTime is null, the end equals the start.
     * Title and description stay null when the class description is missing. The location joins
     * address and address2 with ", ".
     */
    public static void addEnrollmentToUserCalendar(final Context ctx, ClassSchedule mClassData, final DialogInterface.OnClickListener callback) {
        List<CalendarData> list = new ArrayList<>();
        for (Date startDateTime : getEnrollmentDates(mClassData)) {
            Calendar calEnd = new GregorianCalendar();
            calEnd.setTime(startDateTime);
            if (mClassData.getEndTime() != null) {
                Calendar tmpCalEnd = new GregorianCalendar();
                tmpCalEnd.setTime(mClassData.getEndTime());
                calEnd.set(Calendar.HOUR_OF_DAY, tmpCalEnd.get(Calendar.HOUR_OF_DAY));
                calEnd.set(Calendar.MINUTE, tmpCalEnd.get(Calendar.MINUTE));
                calEnd.set(Calendar.SECOND, 0);
                calEnd.set(Calendar.MILLISECOND, 0);
            }
            CalendarData c = new CalendarData();
            if (mClassData.getClassDescription() != null)
                c.setTitle(mClassData.getClassDescription().getName());
            c.setStartTime(startDateTime);
            c.setEndTime(calEnd.getTime());
            String location = String.format("%s, %s", mClassData.getLocation().getAddress(), mClassData.getLocation().getAddress2());
            c.setLocation(location);
            if (mClassData.getClassDescription() != null)
                c.setDescription(Html.fromHtml(mClassData.getClassDescription().getDescription()).toString());
            list.add(c);
        }
        addClassesToCalendar(list, callback, ctx);
    }

    /**
     * dayOfWeek must equal the %ta abbreviation in the default locale, for example "Sun" in an
     * English locale, ignoring case. A calendar already on that weekday is not moved, so the start
     * day itself counts as the first occurrence.
     */
    private static void moveCalendarUntilNextDayOfWeek(Calendar c, String dayOfWeek) {
        while (!String.format("%ta", c.getTime()).equalsIgnoreCase(dayOfWeek)) {
            c.add(Calendar.DATE, 1);
        }
    }

    /**
     * Returns a list of all dates, times, and day of the week where an event should occur within the
     * starting and ending date. Example: List all startTimes on Sundays and every Week starting from
     * January 1st until January 31st at 2:00PM.
     *
     * @return recurringDates List of all dates and times where an event should occur.
     */
    private static List<Date> getEnrollmentDates(ClassSchedule mClassScheduleData) {
        Date startDate = mClassScheduleData.getStartDate();
        Date endDate = mClassScheduleData.getEndDate();

        // You can not enroll with a past date - set startDate to current day only if class session has already started
        if (startDate.compareTo(Calendar.getInstance().getTime()) < 0) {
            // Only today's date matters here, because the loop below overwrites the hour, minute,
            // second and millisecond.
            startDate = Calendar.getInstance().getTime();
        }
        List<Date> recurringDates = new ArrayList<>();
        Calendar startDateCalendar = new GregorianCalendar(); // Holds time and date for repeating new event
        Calendar startTimeCalendar = new GregorianCalendar(); // Holds time (line up with date when repeating)
        Calendar endDateTimeCalendar = new GregorianCalendar(); // Holds time and date for end limit of recurrence

        // The recurrence limit is the end date at the schedule's end time. For example, end date
        // Jan 31 with end time 15:00 gives a limit of Jan 31 15:00, so a 14:00 class on Jan 31
        // still counts. With no end time, endDate keeps its own time of day.
        endDateTimeCalendar.setTime(endDate);
        // Modify endTime of calendar to match the end time of mClassScheduleData
        if (mClassScheduleData.getEndTime() != null) {
            Calendar tmpCal = new GregorianCalendar();
            tmpCal.setTime(mClassScheduleData.getEndTime());
            endDateTimeCalendar.set(Calendar.HOUR_OF_DAY, tmpCal.get(Calendar.HOUR_OF_DAY));
            endDateTimeCalendar.set(Calendar.MINUTE, tmpCal.get(Calendar.MINUTE));
            endDateTimeCalendar.set(Calendar.SECOND, 0);
            endDateTimeCalendar.set(Calendar.MILLISECOND, 0);
        }

        // This reads the original start date, not the possibly advanced startDate, because only
        // its hour and minute are used later.
        startTimeCalendar.setTime(mClassScheduleData.getStartDate());
        // Modify startTime of calendar to match the start time of mClassScheduleData
        if (mClassScheduleData.getStartTime() != null) {
            Calendar tmpCal = new GregorianCalendar();
            tmpCal.setTime(mClassScheduleData.getStartTime());
            startTimeCalendar.set(Calendar.HOUR_OF_DAY, tmpCal.get(Calendar.HOUR_OF_DAY));
            startTimeCalendar.set(Calendar.MINUTE, tmpCal.get(Calendar.MINUTE));
        }

        // Only the map's keys are used, each as a weekday name; the Integer values are ignored.
        // Dates are appended one weekday at a time, so the result is grouped by weekday rather
        // than sorted by date.
        Map<String, Integer> daysOfWeekMap = mClassScheduleData.getDaysOfWeekString();
        Set<String> daysOfWeek = daysOfWeekMap.keySet();
        String[] daysOfWeekArray = new String[daysOfWeek.size()];
        String[] dayNames = daysOfWeek.toArray(daysOfWeekArray);

        for (String dayOfWeek : dayNames) {
            startDateCalendar.setTime(startDate);
            // Match time of startDateCalendar to match the time of startTimeCalendar
            startDateCalendar.set(Calendar.HOUR_OF_DAY, startTimeCalendar.get(Calendar.HOUR_OF_DAY));
            startDateCalendar.set(Calendar.MINUTE, startTimeCalendar.get(Calendar.MINUTE));
            startDateCalendar.set(Calendar.SECOND, 0);
            startDateCalendar.set(Calendar.MILLISECOND, 0);
            moveCalendarUntilNextDayOfWeek(startDateCalendar, dayOfWeek);
            // Worked example: with a start of Wed Jan 1 at 14:00, day "Sun" and a limit of Jan 31
            // 15:00, the calendar moves to Jan 5 and adds Jan 5, 12, 19 and 26. The next date, Feb
            // 2, is past the limit and ends the loop.
            while (startDateCalendar.compareTo(endDateTimeCalendar) <= 0) {
                recurringDates.add(startDateCalendar.getTime()); // add it to result
                startDateCalendar.add(Calendar.WEEK_OF_YEAR, 1);// repeating every week
            }
        }

        return recurringDates;
    }

    /**
     * Returns abbreviated month names in the default locale, with index 0 for January. The day is
     * set to 1 before each month change so that a current date of the 31st doesn't make February
     * roll over into March.
     */
    public static String[] getMonthsOfTheYear() {
        String[] months = new String[12];
        SimpleDateFormat df = new SimpleDateFormat("MMM", Locale.getDefault());
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        for (int month = 0; month < 12; month++) {
            cal.set(Calendar.MONTH, month);
            months[month] = df.format(cal.getTime());
        }
        return months;
    }

    /**
     * This will set the given calendar to the begining of the day.
     *
     * @param calendar The calendar to adjust to the beginning of the day.
     */
    public static void setToMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));
    }

    /**
     * This will set the given calendar to the end of the day.
     *
     * @param calendar The calendar to adjust to the end of the day.
     */
    public static void setToMaximumTimeOfDay(Calendar calendar) {
        // The result is 23:59:59.999 in the calendar's own time zone, so it works as an inclusive
        // upper bound for that day.
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
    }

    /**
     * Given two calendars determines if they represent the same date of the year. Time is
     * not considered.
     *
     * @param day1 The first calendar date.
     * @param day2 The second calendar date.
     * @return True if both calendars represent the same calendar day of the year.
     */
    public static boolean isOnSameDay(Calendar day1, Calendar day2) {
        // Year and day-of-year are each read in their own calendar's time zone.
        return (day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR) &&
                day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Given two calendars returns the number of days between.
     *
     * @param day1 The first calendar date.
     * @param day2 The second calendar date.
     * @return The total number of days between this dates.
     */
    public static int daysBetween(Calendar day1, Calendar day2) {
        // The clones let the year-stepping loop below change the calendars without touching the
        // caller's objects.
        Calendar dayOne = (Calendar) day1.clone(), dayTwo = (Calendar) day2.clone();

        if (dayOne.get(Calendar.YEAR) == dayTwo.get(Calendar.YEAR)) {
            // When both dates are in the same year, the result is the absolute difference of
            // day-of-year, and the time of day is ignored.
            return Math.abs(dayOne.get(Calendar.DAY_OF_YEAR) - dayTwo.get(Calendar.DAY_OF_YEAR));
        } else {
            // After the swap, dayOne is in the later year, so the result is never negative.
            if (dayTwo.get(Calendar.YEAR) > dayOne.get(Calendar.YEAR)) {
                //swap them
                Calendar temp = dayOne;
                dayOne = dayTwo;
                dayTwo = temp;
            }
            int extraDays = 0;
            int dayOneOfYear = dayOne.get(Calendar.DAY_OF_YEAR);

            // Worked example: dayOne is Jan 2 of the next year (day 2) and dayTwo is Dec 30 of a
            // 365-day year (day 364). One step adds 365 to extraDays, and the result is 365 - 364
            // + 2 = 3.
            while (dayOne.get(Calendar.YEAR) > dayTwo.get(Calendar.YEAR)) {
                dayOne.add(Calendar.YEAR, -1);
                // getActualMaximum() important for leap years
                extraDays += dayOne.getActualMaximum(Calendar.DAY_OF_YEAR);
            }

            return extraDays - dayTwo.get(Calendar.DAY_OF_YEAR) + dayOneOfYear;
        }
    }

    /**
     * Holds one calendar event. Both the add path and the remove path call getTime on the start
     * and end, so those must be set; title, description and location may be null.
     */
    public static class CalendarData {
        private String title;
        private String description;
        private String location;
        private Date startTime;
        private Date endTime;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public Date getStartTime() {
            return startTime;
        }

        public void setStartTime(Date startTime) {
            this.startTime = startTime;
        }

        public Date getEndTime() {
            return endTime;
        }

        public void setEndTime(Date endTime) {
            this.endTime = endTime;
        }
    }
}
