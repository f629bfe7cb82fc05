/*
 * Checks the URLs ApiCallUtils builds from the base held in the system property
 * Endpoint.BASE_URL_PROPERTY. The property is saved before each test and put back after it, so the
 * bases set here don't reach other tests.
 */
package com.galrelor.connect.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ApiCallUtilsTest {
    private String savedBase;

    @Before
    public void saveBase() {
        // Null when no base was set before the test.
        savedBase = System.getProperty(Endpoint.BASE_URL_PROPERTY);
    }

    @After
    public void restoreBase() {
        // System.setProperty throws on a null value, so an unset property is cleared instead.
        if (savedBase == null) {
            System.clearProperty(Endpoint.BASE_URL_PROPERTY);
        } else {
            System.setProperty(Endpoint.BASE_URL_PROPERTY, savedBase);
        }
    }

    @Test
    public void urlsStartWithTheBaseSetWhenTheyAreBuiltAndThePathOfTheirService() {
        System.setProperty(Endpoint.BASE_URL_PROPERTY, "http://127.0.0.1:1234");
        assertEquals("http://127.0.0.1:1234/auth/issue/oauth2/token", ApiCallUtils.getGenerateTokenURL());
        // Changing the base between calls checks that each URL reads the property when it is
        // built, not a copy kept from an earlier call.
        System.setProperty(Endpoint.BASE_URL_PROPERTY, "http://127.0.0.1:5678");
        assertEquals("http://127.0.0.1:5678/connectserver/rest/user/7/sites", ApiCallUtils.getUserSitesUrl(7));
        assertEquals("http://127.0.0.1:5678/api/Settings/LiabilityRelease", ApiCallUtils.getLiabilityReleaseUrl());
    }

    @Test
    public void dateRangesAreSentAsIsoDateTimes() {
        System.setProperty(Endpoint.BASE_URL_PROPERTY, "http://h");
        // The month argument is 0-based, so Calendar.JULY is used rather than a number.
        Calendar start = new GregorianCalendar(2017, Calendar.JULY, 14, 2, 40, 0);
        Calendar end = new GregorianCalendar(2017, Calendar.JULY, 15, 0, 0, 0);
        // Both ends are written to the second, with no milliseconds and no time-zone offset.
        assertEquals("http://h/connectserver/rest/user/5/visits?startrange=2017-07-14T02:40:00&endrange=2017-07-15T00:00:00",
                ApiCallUtils.getScheduleUrl(5, start, end));
    }
}
