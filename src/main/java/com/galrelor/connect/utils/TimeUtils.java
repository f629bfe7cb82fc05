package com.galrelor.connect.utils;

import com.galrelor.connect.utils.time.FastDateFormat;

import java.util.Locale;

public class TimeUtils {

    /** Time stamps of the OAuth token service, e.g. "Mon, 14 Oct 2013 06:53:32 GMT". */
    public static final FastDateFormat TOKEN_TIMESTAMP_FORMAT =
            FastDateFormat.getInstance("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

    /** Card expiration as "month.year", e.g. "07.2019" (a two-digit year is read too). */
    public static final FastDateFormat EXPIRATION_DATE_FORMAT = FastDateFormat.getInstance("MM.yy", Locale.US);

    public static final FastDateFormat LONG_MONTH_DATE_YEAR_FORMAT = FastDateFormat.getInstance("MMMM d, yyyy");

    public static final FastDateFormat SHORT_MONTH_DATE_YEAR_FORMAT_2 = FastDateFormat.getInstance("MMM d, yyyy");

    public static final FastDateFormat SHORT_DAY_FORMAT = FastDateFormat.getInstance("EEE");
}
