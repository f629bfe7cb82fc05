/*
 * Checks the three ways validatePassword refuses a password, each signalled by its own exception:
 * a pair that does not match, a password that is too short, and one with no digit.
 */
package com.weldaza.fma.util;

import com.weldaza.fma.exception.PasswordDontMatchException;
import com.weldaza.fma.exception.PasswordLengthException;
import com.weldaza.fma.exception.PasswordNumericException;

import org.junit.Test;

public class StrongPasswordValidatorTest {

    @Test(expected = PasswordDontMatchException.class)
    public void passwordsThatDifferAreRefused() throws Exception {
        // The two entries differ only in their last digit.
        StrongPasswordValidator.validatePassword("sunshine7", "sunshine8");
    }

    @Test(expected = PasswordLengthException.class)
    public void shortPasswordIsRefused() throws Exception {
        // "sun7" matches and has a digit, so only its four-character length is left to refuse it.
        StrongPasswordValidator.validatePassword("sun7", "sun7");
    }

    @Test(expected = PasswordNumericException.class)
    public void passwordOfLettersOnlyIsRefused() throws Exception {
        // "sunshine" matches and has no digit, and the test expects the missing digit to be the
        // reason it is refused.
        StrongPasswordValidator.validatePassword("sunshine", "sunshine");
    }
}
