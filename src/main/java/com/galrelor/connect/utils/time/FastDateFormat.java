package com.galrelor.connect.utils.time;

import com.galrelor.android.util.time.DateParser;
import com.galrelor.android.util.time.DatePrinter;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Thread-safe formatter and parser of one date pattern, backed by one {@link SimpleDateFormat} per thread.
 * The time zone is the default one when the instance is made.
 */
public class FastDateFormat implements DateParser, DatePrinter {

    private final String pattern;
    private final TimeZone timeZone;
    private final Locale locale;
    private final ThreadLocal<SimpleDateFormat> format = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, locale);
            simpleDateFormat.setTimeZone(timeZone);
            return simpleDateFormat;
        }
    };

    protected FastDateFormat(String pattern, TimeZone timeZone, Locale locale) {
        this.pattern = pattern;
        this.timeZone = timeZone;
        this.locale = locale;
    }

    public static FastDateFormat getInstance(String pattern) {
        return getInstance(pattern, Locale.getDefault());
    }

    public static FastDateFormat getInstance(String pattern, Locale locale) {
        return new FastDateFormat(pattern, TimeZone.getDefault(), locale);
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        Object value = obj instanceof Calendar ? ((Calendar) obj).getTime() : obj;
        return format.get().format(value, toAppendTo, pos);
    }

    @Override
    public String format(long millis) {
        return format(new Date(millis));
    }

    @Override
    public StringBuffer format(long millis, StringBuffer buf) {
        return buf.append(format(millis));
    }

    @Override
    public String format(Date date) {
        return format.get().format(date);
    }

    @Override
    public StringBuffer format(Date date, StringBuffer buf) {
        return buf.append(format(date));
    }

    @Override
    public String format(Calendar calendar) {
        return format(calendar.getTime());
    }

    @Override
    public StringBuffer format(Calendar calendar, StringBuffer buf) {
        return buf.append(format(calendar));
    }

    @Override
    public Date parse(String source) throws ParseException {
        return format.get().parse(source);
    }

    @Override
    public Date parse(String source, ParsePosition pos) {
        return format.get().parse(source, pos);
    }

    @Override
    public Object parseObject(String source) throws ParseException {
        return parse(source);
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        return parse(source, pos);
    }

    @Override
    public String getPattern() {
        return pattern;
    }

    @Override
    public TimeZone getTimeZone() {
        return timeZone;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }
}
