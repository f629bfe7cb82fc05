package com.weldaza.fma.model.helpers;

import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ScheduleItemHelper {

    /**
     * Filters out Schedule Items that occur out of business hours. A end date time of schedule item
     * can extend above a business session time. This method modifies the end date time so it only
     * contains times within business hours.
     *
     * Returns a new filtered schedule items
     *
     * @param scheduleItems items to filter
     * @param activeTimes business session times
     * @param apptStartByBookTime true to split each item into one item per appointment length
     * @return list of filtered times
     */
    public static List<ScheduleItem> splitScheduleItemsByTimeLength(List<ScheduleItem> scheduleItems, List<Time> activeTimes, boolean apptStartByBookTime) {
        List<ScheduleItem> newList = new ArrayList<ScheduleItem>();

        // Without active times the result is empty, so every item is dropped rather than passed
        // through.
        if (activeTimes != null && activeTimes.size() > 0) {

            for (ScheduleItem scheduleItem : scheduleItems) {
                Date originalBookableEndTime = scheduleItem.getBookableEndDateTime();
                // The first and last entries are used as the earliest and latest times, so
                // activeTimes must be in ascending order.
                List<Time> filteredTimes = getActiveSessionTimesForItem(scheduleItem.getStartDateTime(), originalBookableEndTime, activeTimes);

                // Items with no active time inside their window are left out of the result.
                if (filteredTimes.size() > 0) {
                    Time firstAvailableTime = filteredTimes.get(0);
                    // The input item is changed in place, so the caller's objects see the new
                    // start.
                    scheduleItem.setStartDateTime(firstAvailableTime.getDateTime());

                    if (apptStartByBookTime) {
                        long currentScheduleTime = scheduleItem.getStartDateTime().getTime();
                        long currentEndTime = scheduleItem.getBookableEndDateTime().getTime();
                        // The bound is inclusive, and each pass adds one appointment length. For
                        // example, a 9:00 start, a 10:00 bookable end and 30 minutes give
                        // candidates at 9:00, 9:30 and 10:00. The default time length must be
                        // positive, or the loop never ends.
                        while (currentScheduleTime <= currentEndTime) {
                            ScheduleItem newItem = scheduleItem.clone();

                            //Apply the current slot as start time
                            Date startTime = new Date(currentScheduleTime);
                            newItem.setStartDateTime(startTime);

                            /*
                             * Sets item end date time to be end of appt (start + default time length)
                             */
                            Date endTime = new Date(currentScheduleTime + (60000 * scheduleItem.getSessionType().getDefaultTimeLength()));
                            // Default time length is in minutes: 45 becomes 2,700,000 ms. The
                            // product is int arithmetic, so lengths must stay below 35,792
                            // minutes.
                            newItem.setEndDateTime(endTime);

                            List<Time> activeTimesForNewItem;

                            // The search window is clipped to the original bookable end, so slots
                            // beyond it are not offered.
                            if (originalBookableEndTime.before(newItem.getEndDateTime())) { // only get active times that are before the original bookableEndDateTime
                                activeTimesForNewItem = getActiveSessionTimesForItem(newItem.getStartDateTime(), originalBookableEndTime, filteredTimes);
                            } else {
                                activeTimesForNewItem = getActiveSessionTimesForItem(newItem.getStartDateTime(), newItem.getEndDateTime(), filteredTimes);
                            }

                            // Candidates with no active time are skipped, but the loop still
                            // advances.
                            if (activeTimesForNewItem.size() > 0) { // we have at least one time to book

                                Time fistFilteredActiveTime = activeTimesForNewItem.get(0);
                                // When the candidate start is not itself an active time, it snaps
                                // forward to the first active time and the end is recomputed from
                                // there.
                                if (startTime.before(fistFilteredActiveTime.getDateTime())) {
                                    currentScheduleTime = fistFilteredActiveTime.getDateTime().getTime();

                                    newItem.setStartDateTime(fistFilteredActiveTime.getDateTime());

                                    endTime = new Date(currentScheduleTime + (60000 * scheduleItem.getSessionType().getDefaultTimeLength()));
                                    newItem.setEndDateTime(endTime);

                                    activeTimesForNewItem = getActiveSessionTimesForItem(newItem.getStartDateTime(), newItem.getEndDateTime(), filteredTimes);
                                }

                                Date endBookableEndTime = activeTimesForNewItem.get(activeTimesForNewItem.size() - 1).getDateTime();
                                /*
                                 * if (calendar item End >= filter times)
                                 */
                                if (scheduleItem.getBookableEndDateTime().compareTo(endBookableEndTime) >= 0) {
                                    newItem.setBookableEndDateTime(endBookableEndTime);
                                } else {
                                    newItem.setBookableEndDateTime(startTime);
                                }
                              newList.add(newItem);
                            }
                            // The next candidate starts one length after this item's possibly
                            // snapped start, so a snap shifts every later slot.
                            currentScheduleTime = newItem.getStartDateTime().getTime() + (60000 * scheduleItem.getSessionType().getDefaultTimeLength());
                        }
                    } else {
                        // Without splitting, the bookable end is capped at the last active time,
                        // and the end is that value plus one length, e.g. 17:00 + 60 min = 18:00.
                        Date endBookableEndTime = filteredTimes.get(filteredTimes.size() - 1).getDateTime();
                        if (scheduleItem.getBookableEndDateTime().after(endBookableEndTime)) {
                            scheduleItem.setBookableEndDateTime(endBookableEndTime);
                        }
                        /*
                         * Sets item end date time to be end of appt (start + default time length)
                         */
                        Date newEndDateTime = new Date(scheduleItem.getBookableEndDateTime().getTime() + (60000 * scheduleItem.getSessionType().getDefaultTimeLength()));
                        scheduleItem.setEndDateTime(newEndDateTime);
                        newList.add(scheduleItem);
                    }
                }
            }
        }

        return newList;
    }

    /**
     * Filters out times that are not between startDateTime and endDateTime
     *
     * @param startDateTime item start date/time
     * @param endDateTime item end date/time
     * @param activeTimes times to filter, moved onto the day of startDateTime
     * @return list of active times for given start/end time
     */
    public static List<Time> getActiveSessionTimesForItem(Date startDateTime, Date endDateTime, List<Time> activeTimes) {
        List<Time> filteredTimes = new ArrayList<Time>();
        Calendar timeCalendar = new GregorianCalendar();
        Calendar cStart = new GregorianCalendar();
        Calendar cEnd = new GregorianCalendar();
        cStart.setTime(startDateTime);
        cEnd.setTime(endDateTime);

        // Only the time of day of each active time is kept, and it is moved onto startDateTime's
        // calendar day in the default time zone. So times after midnight in a window spanning two
        // days are not returned.
        for (Time time : activeTimes) {
            Date date = time.getDateTime();
            timeCalendar.setTime(date);
            timeCalendar.set(Calendar.YEAR, cStart.get(Calendar.YEAR));
            timeCalendar.set(Calendar.MONTH, cStart.get(Calendar.MONTH));
            timeCalendar.set(Calendar.DATE, cStart.get(Calendar.DATE));
            // Both bounds are inclusive. New Time objects are returned, and activeTimes is left
            // unchanged.
            if (timeCalendar.compareTo(cStart) >= 0 && timeCalendar.compareTo(cEnd) <= 0) {
                Time newTime = new Time();
                newTime.setDateTime(timeCalendar.getTime());
                filteredTimes.add(newTime);
            }
        }

        return filteredTimes;
    }

    /**
     * Checks to see if given time is in activeTimes list
     *
     * @param activeTimes list of times to check with
     * @param startTime time to check for
     * @return true if activeTimes contains startTime
     */
    public static boolean isActiveTime(List<Time> activeTimes, Date startTime) {
        boolean isActiveTime = false;
        for (Time time : activeTimes) {
            // This is an exact match to the millisecond, so times on another day never match.
            if (time.getDateTime().equals(startTime)) {
                isActiveTime = true;
                break;
            }
        }

        return isActiveTime;
    }
}
