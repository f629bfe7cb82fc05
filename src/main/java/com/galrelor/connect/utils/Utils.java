package com.galrelor.connect.utils;

public class Utils {

    /**
     * Orders null after non-null values.
     *
     * @return 0 when both or neither are null, so that the caller compares the values themselves
     */
    public static int compareNonNull(Object lhs, Object rhs) {
        if (lhs == null) {
            return rhs == null ? 0 : 1;
        }
        return rhs == null ? -1 : 0;
    }
}
