/*
 * Checks user input: emails with Android's address pattern, passwords by length and letter-digit
 * mix, free text with regexes, and card numbers by prefix and length into CC_ codes. Each method
 * is static and independent of the others.
 */
package com.galrelor.android.util;

import android.util.Patterns;

import java.util.EnumSet;

public class ValidationUtils {

    public final static int CC_AMEX = 2;
    public final static int CC_DISCOVER = 4;
    public final static int CC_EXCHANGE = 5;
    public final static int CC_MASTERCARD = 3;
    public final static int CC_VISA = 1;
    /**
     * Inclusive bounds: checkPassword passes 8 to 15 characters, while checkPasswordSet checks
     * only the minimum.
     */
    public static final int MAXIMUM_PASSWORD_LENGTH = 15;
    public static final int MINIMUM_PASSWORD_LENGTH = 8;

    /**
     * EMPTY, TOO_LONG and VALID come only from checkPassword; checkPasswordSet reports success
     * with an empty set.
     */
    public enum PasswordValidity {
        EMPTY,
        TOO_SHORT,
        TOO_LONG,
        NO_NUMBERS,
        NO_LETTERS,
        VALID
    }

    public static boolean isValidEmail(final String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Collects problems instead of stopping at the first, but returns once both a letter and a
     * digit are seen, leaving at most TOO_SHORT. Example: "abc" gives {TOO_SHORT, NO_NUMBERS}; ""
     * gives all three.
     */
    public static EnumSet<PasswordValidity> checkPasswordSet(final String password) {
        EnumSet<PasswordValidity> validityEnumSet = EnumSet.noneOf(PasswordValidity.class);
        if (password.length() < MINIMUM_PASSWORD_LENGTH) {
            validityEnumSet.add(PasswordValidity.TOO_SHORT);
        }

        boolean hasLetter = false;
        boolean hasDigit = false;
        for (Character c : password.toCharArray()) {
            if (Character.isLetter(c)) {
                hasLetter = true;
            } else if (Character.isDigit(c)) {
                hasDigit = true;
            }

            if (hasLetter && hasDigit) {
                return validityEnumSet;
            }
        }

        if (!hasLetter) {
            validityEnumSet.add(PasswordValidity.NO_LETTERS);
        }

        if (!hasDigit) {
            validityEnumSet.add(PasswordValidity.NO_NUMBERS);
        }

        return validityEnumSet;
    }


    public static boolean isAlphanumeric(final String str) {
        // The * quantifier lets an empty string pass, as in the checks below.
        return str.matches("(?u)^\\w*$");
    }

    public static boolean isValidTextInput(final String str) {
        return str.matches("(?u)^[\\w'\\.\\-\\s,]*$");
    }

    public static boolean isValidTextInputAllowHash(final String string) {
        return string.matches("(?u)^[\\w'\\.\\-\\s,#]*$");
    }

    public static boolean isNumeric(final String str) {
        return str.matches("^[0-9]*$");
    }

    public static int checkCardNumber(final String cardNumber) {
        return checkCardNumber(cardNumber, false);
    }

    /**
     * Returns a CC_ code, or 0 when nothing matches. The 4036 test must run before the Visa test
     * because those numbers also match Visa; isTrueType skips it. Example: sixteen digits starting
     * 4036 give CC_EXCHANGE, or CC_VISA when isTrueType is true.
     */
    public static int checkCardNumber(final String cardNumber, final boolean isTrueType) {
        if (cardNumber.matches("^4036[0-9]{12}(?:[0-9]{3})?$") && !isTrueType) {
            return CC_EXCHANGE;
        }

        // A 4 followed by 15 or 18 more digits, so 16 or 19 digits in all.
        if (cardNumber.matches("^4[0-9]{15}(?:[0-9]{3})?$")) {
            return CC_VISA;
        }

        if (cardNumber.matches("^3[47][0-9]{13}$")) {
            return CC_AMEX;
        }

        if (cardNumber.matches("^5[1-5][0-9]{14}$")) {
            return CC_MASTERCARD;
        }

        if (cardNumber.matches("^6(?:011|5[0-9]{2})[0-9]{12}$")) {
            return CC_DISCOVER;
        }

        return 0;
    }

    /**
     * Returns only the first failure: empty, short, long, then missing letters before missing
     * digits. Example: "12345678" passes length, never sees a letter, and returns NO_LETTERS.
     */
    public static Enum<PasswordValidity> checkPassword(String password) {
        if (password.isEmpty()) {
            return PasswordValidity.EMPTY;
        } else if (password.length() < MINIMUM_PASSWORD_LENGTH) {
            return PasswordValidity.TOO_SHORT;
        } else if (password.length() > MAXIMUM_PASSWORD_LENGTH) {
            return PasswordValidity.TOO_LONG;
        }

        boolean hasLetter = false;
        boolean hasDigit = false;
        for (Character c : password.toCharArray()) {
            if (Character.isLetter(c)) {
                hasLetter = true;
            } else if (Character.isDigit(c)) {
                hasDigit = true;
            }

            if (hasLetter && hasDigit) {
                return PasswordValidity.VALID;
            }
        }

        if (!hasLetter) {
            return PasswordValidity.NO_LETTERS;
        } else {
            return PasswordValidity.NO_NUMBERS;
        }
    }
}
