package com.galrelor.android.base;

public final class R {
    public static final class string {
        public static final int app_name = 2131165634;
    }

    public static final class array {
        public static final int dates_with_ordinal_indicators = 2131558401;
    }

}
