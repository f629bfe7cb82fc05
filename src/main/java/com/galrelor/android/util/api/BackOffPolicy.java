/*
 * Runs a Runnable on a Handler after an initial delay, and again on each retry after a delay that
 * grows by a multiplier. Calls go post, then start, then retry, since post only stores the
 * settings.
 */
package com.galrelor.android.util.api;

import android.os.Handler;

import com.galrelor.android.util.log.MBLog;

public class BackOffPolicy {
    private static final String TAG = "MBDBackoff";

    private static final long DEFAULT_DELAY_MS = 500L;
    private static final long DEFAULT_INITIAL_DELAY_MS = 500L;
    private static final float DEFAULT_BACKOFF_MULTIPLIER = 2.0F;

    private Runnable runnable;

    private long delay;
    private long initialDelay;
    private float multiplier;
    private boolean completed;

    public void post(final Runnable runnable) {
        post(
                runnable,
                DEFAULT_INITIAL_DELAY_MS, DEFAULT_DELAY_MS, DEFAULT_BACKOFF_MULTIPLIER
        );
    }

    public void post(final Runnable runnable, final long initialDelay, final long delay, final float multiplier) {
        this.runnable = runnable;
        this.initialDelay = initialDelay;
        this.delay = delay;
        this.multiplier = multiplier;
    }

    public BackOffPolicy start() {
        completed = false;

        // Start initial timer
        MBLog.d(TAG, "Initial delay " + initialDelay + "ms");
        // The no-argument Handler binds to the calling thread's Looper, so start and retry must
        // run on a thread that has one.
        final Handler handler = new Handler();
        handler.postDelayed(runnable, initialDelay);

        return this;
    }

    public void retry() {
        if (!completed) {
            MBLog.d(TAG, "Waiting " + delay + "ms");
            final Handler handler = new Handler();
            handler.postDelayed(runnable, delay);
            // Growth happens after scheduling: with defaults, successive retries wait 500, 1000,
            // then 2000 ms.
            delay *= multiplier;
        }
    }
}
