package com.weldaza.fma;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import standin.StandIn;

/**
 * Starts the stand-in servers before the first test, so that every class of the app reads base URLs that
 * point at them, whichever test loads it first (surefire's listener, see pom.xml).
 */
public class StandInStarter extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        StandIn.start();
    }
}
