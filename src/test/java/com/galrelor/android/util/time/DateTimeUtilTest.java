/*
 * Checks that getDateWithOrdinalIndicator returns the day number with its suffix, taken from a
 * resource array, for days 1 to 31, and null outside that range.
 */
package com.galrelor.android.util.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilTest {

    @Test
    public void ordinalIndicatorComesFromTheResourceArrayAndIsNullOutOfRange() {
        Context context = RuntimeEnvironment.getApplication();
        // Days 1 and 22 check two different suffixes, and 31 the last day; 0 and 32 sit just
        // outside either end.
        assertEquals("1st", DateTimeUtil.getDateWithOrdinalIndicator(context, 1));
        assertEquals("22nd", DateTimeUtil.getDateWithOrdinalIndicator(context, 22));
        assertEquals("31st", DateTimeUtil.getDateWithOrdinalIndicator(context, 31));
        assertNull(DateTimeUtil.getDateWithOrdinalIndicator(context, 0));
        assertNull(DateTimeUtil.getDateWithOrdinalIndicator(context, 32));
    }
}
