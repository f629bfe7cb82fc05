package com.galrelor.connect.utils.time;

import java.util.Locale;

/**
 * The ISO 8601 formats the REST services send and read ("split": with milliseconds).
 */
public class DateFormatUtils {

    public static final FastDateFormat ISO_DATETIME_FORMAT =
            FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    public static final FastDateFormat ISO_DATETIME_SPLIT_FORMAT =
            FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

    public static final FastDateFormat ISO_DATETIME_TIME_ZONE_FORMAT =
            FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);

    public static final FastDateFormat ISO_DATETIME_TIME_ZONE_SPLIT_FORMAT =
            FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
}
