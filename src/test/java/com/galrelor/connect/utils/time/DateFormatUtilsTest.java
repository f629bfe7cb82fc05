/*
 * Checks the four ISO formats of DateFormatUtils: formatting then parsing gives the instant back,
 * to the second for the two without SPLIT and to the millisecond for the two with it. Then checks
 * that the time-zone formats honour the offset written in the text.
 */
package com.galrelor.connect.utils.time;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;

public class DateFormatUtilsTest {

    @Test
    public void eachIsoFormatReadsBackWhatItWrites() throws Exception {
        // The two instants differ by 123 ms only, so the first value cut to whole seconds gives
        // the second.
        Date millis = new Date(1500000000123L);
        Date seconds = new Date(1500000000000L);
        // These formats write no milliseconds, so the round trip of the first value gives the
        // whole second.
        assertEquals(seconds, DateFormatUtils.ISO_DATETIME_FORMAT.parse(DateFormatUtils.ISO_DATETIME_FORMAT.format(millis)));
        assertEquals(seconds, DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.parse(DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.format(millis)));
        assertEquals(millis, DateFormatUtils.ISO_DATETIME_SPLIT_FORMAT.parse(DateFormatUtils.ISO_DATETIME_SPLIT_FORMAT.format(millis)));
        assertEquals(millis, DateFormatUtils.ISO_DATETIME_TIME_ZONE_SPLIT_FORMAT.parse(DateFormatUtils.ISO_DATETIME_TIME_ZONE_SPLIT_FORMAT.format(millis)));
    }

    @Test
    public void timeZoneFormatsReadTheOffsetOfTheText() throws Exception {
        // The same instant written with a -07:00 offset and with Z must parse alike; the +02:00
        // text adds 123 ms.
        assertEquals(1500000000000L, DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.parse("2017-07-13T19:40:00-07:00").getTime());
        assertEquals(1500000000000L, DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.parse("2017-07-14T02:40:00Z").getTime());
        assertEquals(1500000000123L, DateFormatUtils.ISO_DATETIME_TIME_ZONE_SPLIT_FORMAT.parse("2017-07-14T04:40:00.123+02:00").getTime());
    }
}
