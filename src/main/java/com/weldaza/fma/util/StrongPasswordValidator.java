package com.weldaza.fma.util;

import com.weldaza.fma.exception.PasswordDontMatchException;
import com.weldaza.fma.exception.PasswordLengthException;
import com.weldaza.fma.exception.PasswordNumericException;

/**
 * The rules a new account password follows: entered twice alike, at least
 * {@link #MINIMUM_LENGTH} characters, at least one digit or special character.
 */
public class StrongPasswordValidator {

    private static final int MINIMUM_LENGTH = 8;

    public static void validatePassword(String password, String reenteredPassword)
            throws PasswordDontMatchException, PasswordLengthException, PasswordNumericException {
        if (password == null || !password.equals(reenteredPassword)) {
            throw new PasswordDontMatchException();
        }
        if (password.length() < MINIMUM_LENGTH) {
            throw new PasswordLengthException();
        }
        for (int i = 0; i < password.length(); i++) {
            if (!Character.isLetter(password.charAt(i))) {
                return;
            }
        }
        throw new PasswordNumericException();
    }
}
