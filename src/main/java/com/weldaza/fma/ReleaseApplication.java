/*
 * Extends the base log setup by planting a ReleaseTree for all Timber logging.
 */
package com.weldaza.fma;

import timber.log.Timber;

public class ReleaseApplication extends Application {
    @Override
    protected void setupLogs() {
        super.setupLogs();
        Timber.plant(new ReleaseTree());
    }
}
