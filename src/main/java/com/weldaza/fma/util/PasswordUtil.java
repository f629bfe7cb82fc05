/*
 * Checks a new password and its re-entry with StrongPasswordValidator and turns each of its three
 * failure exceptions into a new exception of the same type carrying a message from the app's
 * string resources. When validation passes, the method returns normally.
 */
package com.weldaza.fma.util;

import android.content.Context;

import com.weldaza.fma.R;
import com.weldaza.fma.exception.PasswordDontMatchException;
import com.weldaza.fma.exception.PasswordLengthException;
import com.weldaza.fma.exception.PasswordNumericException;

/**
 * This utility provides methods for validating password inputs.
 */
public class PasswordUtil {

    public static void validatePasswords(Context context, String password, String reenteredPassword)
            throws PasswordDontMatchException, PasswordLengthException, PasswordNumericException {
        try {
            // Only the exception type carries over; the original's message and cause are not
            // attached to the new exception.
            StrongPasswordValidator.validatePassword(password, reenteredPassword);
        } catch (PasswordDontMatchException e) {
            throw new PasswordDontMatchException(context.getString(R.string.password_must_match));
        } catch (PasswordLengthException e) {
            throw new PasswordLengthException(context.getString(R.string.password_must_have_length));
        } catch (PasswordNumericException e) {
            throw new PasswordNumericException(context.getString(R.string.password_must_contain_number_or_special_char));
        }
    }

}
