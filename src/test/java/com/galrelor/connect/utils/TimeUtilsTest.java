/*
 * Checks that TimeUtils.EXPIRATION_DATE_FORMAT reads a card's month and year whether the year has
 * four digits or two.
 */
package com.galrelor.connect.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class TimeUtilsTest {

    @Test
    public void cardExpirationIsReadWithAFourOrTwoDigitYear() throws Exception {
        // One text has a one-digit month and a four-digit year, the other a padded month and a
        // two-digit year; both must give the same month and year.
        for (String expiration : new String[]{"7.2019", "07.19"}) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(TimeUtils.EXPIRATION_DATE_FORMAT.parse(expiration));
            assertEquals(2019, calendar.get(Calendar.YEAR));
            assertEquals(Calendar.JULY, calendar.get(Calendar.MONTH));
        }
    }
}
