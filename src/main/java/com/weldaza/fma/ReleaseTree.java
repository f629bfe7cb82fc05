/*
 * Forwards to the Android log only priorities other than verbose, debug, info and assert, which in
 * practice means warnings and errors.
 */
package com.weldaza.fma;

import android.util.Log;

import timber.log.Timber;

public class ReleaseTree extends Timber.Tree {
    protected boolean isLoggable(int priority) {
        return priority != Log.VERBOSE && priority != Log.DEBUG && priority != Log.INFO && priority != Log.ASSERT;
    }

    protected void log(int priority, String tag, String message, Throwable t) {
        if (isLoggable(priority)) {
            Log.println(priority, tag, message);
        }
    }
}
