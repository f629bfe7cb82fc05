package com.galrelor.android.util.log;

import timber.log.Timber;

public class MBLog {

    public static void d(String tag, String message) {
        Timber.tag(tag).d(message);
    }

    public static void e(String tag, String message) {
        Timber.tag(tag).e(message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Timber.tag(tag).e(throwable, message);
    }
}
