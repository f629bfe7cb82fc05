package com.galrelor.android.util.time;

import android.content.Context;

import com.galrelor.android.base.R;

public class DateTimeUtil {

    /**
     * Returns given date with ordinal indicator, taken from the dates_with_ordinal_indicators array.
     * @param context Application Context
     * @param dayOfMonth Day of the month.
     * @return date with ordinal indicator, or null if the day is out of range.
     */
    public static String getDateWithOrdinalIndicator(Context context, int dayOfMonth) {
        String dateWithOrdinalIndicator = null;
        String[] dateList = context.getResources().getStringArray(R.array.dates_with_ordinal_indicators);
        // Only days 1 to the array length are mapped; 0, negatives and larger days give null.
        if(dayOfMonth <= dateList.length && dayOfMonth >= 1) {
            // Days are 1-based and the array is 0-based: day 1 reads index 0.
            dateWithOrdinalIndicator = dateList[dayOfMonth -1];
        }
        return dateWithOrdinalIndicator;
    }
}
