package com.weldaza.fma.util;

/**
 * String helpers.
 */
public class StringUtil {

    /** Longest text {@link #ellipseWithSplit(String, String)} leaves whole */
    private static final int MAX_ELLIPSED_LENGTH = 30;

    private static final String ELLIPSIS = "\u2026";

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * @return the string with its first letter in upper case
     */
    public static String capitalize(String s) {
        if (isEmpty(s)) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * @return the parts joined with the separator between them
     */
    public static String join(String[] parts, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(parts[i]);
        }
        return builder.toString();
    }

    /**
     * Shortens a long text by cutting the part before the split (e.g. the name of an email
     * address before "@"), so that what follows it stays readable.
     */
    public static String ellipseWithSplit(String text, String split) {
        int index = text == null ? -1 : text.indexOf(split);
        if (index < 0 || text.length() <= MAX_ELLIPSED_LENGTH) {
            return text;
        }
        String tail = text.substring(index);
        int keep = MAX_ELLIPSED_LENGTH - ELLIPSIS.length() - tail.length();
        return keep > 0 ? text.substring(0, keep) + ELLIPSIS + tail : text;
    }
}
