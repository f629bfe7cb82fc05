/*
 * Keeps a range's start and end as the strings Gson read and parses each into a Calendar only when
 * asked.
 */
package com.galrelor.domain;

import com.galrelor.connect.utils.time.DateFormatUtils;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.util.Calendar;

import timber.log.Timber;

/**
 * A bookable time range, its ends as the ISO date-times the REST services send.
 */
public class TimeRange {
    @SerializedName("Start")
    private String start;
    @SerializedName("End")
    private String end;

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public Calendar getStartAsCalendar() {
        return toCalendar(start);
    }

    public Calendar getEndAsCalendar() {
        return toCalendar(end);
    }

    /**
     * Parses with the shared ISO format and sets that instant on a Calendar in the default time
     * zone; an unparsable string is logged and returns null, so callers must check the result.
     */
    private static Calendar toCalendar(String dateTime) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(DateFormatUtils.ISO_DATETIME_FORMAT.parse(dateTime));
            return calendar;
        } catch (ParseException e) {
            Timber.e(e, "date parse error");
            return null;
        }
    }
}
