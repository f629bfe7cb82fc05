package com.galrelor.android.util.time;

import java.text.FieldPosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>Interface for printing dates.</p>
 */
public interface DatePrinter {

    // Format methods
    //-----------------------------------------------------------------------

    /**
     * <p>Formats a {@link java.util.Date} object using the
     * specified {@link StringBuffer} and {@link FieldPosition}.</p>
     * <p>
     * <p>This method is necessary for implementation of the Format interface.</p>
     *
     * @param obj        the object to format
     * @param toAppendTo the buffer to append to
     * @param pos        the position - ignored
     * @return the buffer passed in
     */
    StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos);

    /**
     * <p>Formats a millisecond {@code long} value.</p>
     *
     * @param millis the millisecond value to format
     * @return the formatted string
     */
    String format(long millis);

    /**
     * <p>Formats a {@code long} to a {@link StringBuffer}.</p>
     *
     * @param millis the millisecond value to format
     * @param buf    the buffer to format into
     * @return the specified string buffer
     */
    StringBuffer format(long millis, StringBuffer buf);

    /**
     * <p>Formats a {@link java.util.Date} object.</p>
     *
     * @param date the date to format
     * @return the formatted string
     */
    String format(Date date);

    /**
     * <p>Formats a {@link Date} object using the
     * specified {@link StringBuffer}.</p>
     * <p>
     * <p>This method is necessary for implementation of the Format interface.</p>
     *
     * @param date the date to format
     * @param buf  the buffer to format into
     * @return the specified string buffer
     */
    StringBuffer format(Date date, StringBuffer buf);

    /**
     * <p>Formats a {@link Calendar} object.</p>
     *
     * @param calendar the calendar to format
     * @return the formatted string
     */
    String format(Calendar calendar);

    /**
     * <p>Gets the pattern.</p>
     *
     * @return the pattern
     */
    String getPattern();

    /**
     * <p>Gets the time zone.</p>
     *
     * @return the time zone
     */
    TimeZone getTimeZone();

    /**
     * <p>Formats a {@link Calendar} object using the
     * specified {@link StringBuffer}.</p>
     *
     * @param calendar the calendar to format
     * @param buf      the buffer to format into
     * @return the specified string buffer
     */
    StringBuffer format(Calendar calendar, StringBuffer buf);

    /**
     * Get the locale used by this formatter
     *
     * @return the locale
     */
    Locale getLocale();
}
