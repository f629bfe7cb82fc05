package com.weldaza.fma;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's Application as Robolectric runs it (robolectric.properties): Robolectric reports a bind to Google's
 * advertising-id service as made but never connects it, where a phone connects or fails at once, so Facebook's
 * AppEventsLogger.activateApp would park one pool thread per test and AsyncTasks would stall after a few dozen.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        // This is declared before super.onCreate(), so the rule already holds for any bind the app
        // makes while starting up.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
