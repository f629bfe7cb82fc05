package com.weldaza.fma;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import standin.StandIn;

/**
 * Starts the stand-in servers before the first test, so that every class of the app reads base URLs that
 * point at them, whichever test loads it first (surefire's listener, see pom.xml). A run that holds job tests
 * first fixes the hour: the stand-in seeds its classes relative to the time of day, and the job tests assume a
 * morning with no class going on, so the JVM's zone becomes the offset at which the run starts at 09:00 local.
 */
public class StandInStarter extends RunListener {
    /** The local time at which a run of job tests starts, in minutes of the day. */
    private static final int START = 9 * 60;

    @Override
    public void testRunStarted(Description description) {
        for (Description test : description.getChildren()) {
            if (AppTest.class.isAssignableFrom(test.getTestClass())) {
                int utc = LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60;
                // The result is in minutes, in [-720, 720). Example: at 14:30 UTC (870), 540 - 870
                // + 720 = 390, floorMod 1440 gives 390, minus 720 gives -330, so UTC-05:30 and
                // 09:00 local.
                int offset = Math.floorMod(START - utc + 720, 1440) - 720;
                TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)));
                // One job-test class is enough; the zone is set once for the whole run.
                break;
            }
        }
        // This runs after the zone is set, so anything StandIn seeds from local time already sees
        // the shifted hour.
        StandIn.start();
    }
}
