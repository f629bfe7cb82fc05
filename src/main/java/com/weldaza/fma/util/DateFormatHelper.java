package com.weldaza.fma.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * A utility class used to format Dates for displaying in our UI
 */
public class DateFormatHelper {

    /**
     * DATE_TIME_FORMAT reads e.g. "2011-08-06T14:30:00". The T is a quoted literal, and with no
     * zone in the pattern the text is read in the device time zone.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String TIME_FORMAT = "HH:mm:ss";
    private static final String DATE_TIME_FORMAT = DATE_FORMAT + "'T'" + TIME_FORMAT;

    /**
     * Matched with equals against the default locale, so only these exact language/country pairs
     * get the UK time format.
     */
    private static final Locale[] UNSUPPORTED_LOCALES = {
            Locale.CHINA,
            Locale.CHINESE,
            Locale.SIMPLIFIED_CHINESE,
            Locale.KOREA,
            Locale.KOREAN,
    };

    /**
     * Returns a localized date formatter that specifies to only display the time in a short format
     */
    public static DateFormat getSupportedTimeFormatter() {
        boolean unsupported = false;
        for (Locale loc : UNSUPPORTED_LOCALES) {
            if (Locale.getDefault().equals(loc)) {
                unsupported = true;
                break;
            }
        }
        DateFormat timeFormatter;
        if (unsupported) {
            // The UK short time style is 24-hour, e.g. "14:30".
            timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.UK);
        } else {
            timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
        }
        return timeFormatter;
    }

    /**
     * @param day 1 is Sunday, 2 is Monday, etc
     * @return A string representation of the abbreviated day of the week
     *  e.g. Sun, Mon, Tue, Wed, Thu, Fri, Sat
     */
    public static String getShortDayName(int day) {
        Calendar c = Calendar.getInstance();
        // Month is zero-based, so 7 is August. Adding day to this Saturday gives the wanted
        // weekday, e.g. 2 gives August 8, a Monday. Values past 7 wrap weekly.
        c.set(2011, 7, 6, 0, 0, 0);//August 6, 2011 is a Saturday
        c.add(Calendar.DATE, day);
        // The name is in the device default locale.
        return String.format("%ta", c);
    }

    /**
     * @param day 1 is Sunday, 2 is Monday, etc
     * @return A string representation of the full name of the day of the week
     *  e.g. Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday
     */
    public static String getLongDayName(int day) {
        Calendar c = Calendar.getInstance();
        c.set(2011, 7, 6, 0, 0, 0);//August 6, 2011 is a Saturday
        c.add(Calendar.DATE, day);
        return String.format("%tA", c);
    }

    /**
     * Parses Date string by DATE_TIME_FORMAT
     * @param stringDate a string representation of the date and time
     * @return A Date object representing the given string
     */
    public static Date parseDate(String stringDate) {
        // A new instance per call, since SimpleDateFormat must not be shared across threads.
        DateFormat dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT);

        Date date = null;
        // Null or empty input, and text that fails to parse, both give null.
        if (! StringUtil.isEmpty(stringDate)) {
            try {
                date = dateFormat.parse(stringDate);
            } catch (ParseException e) {
                Timber.e(e, "Error parsing Date with Pattern '%s'", stringDate);
            }
        }

        return date;
    }

    /**
     * The time is formatted in the device time zone, and date must not be null.
     */
    public static String getTimeString(Date date) {
        DateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT);
        return dateFormat.format(date);
    }

    public static String getDateString(Date date) {
        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        return dateFormat.format(date);
    }
}
