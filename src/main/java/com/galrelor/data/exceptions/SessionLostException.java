/*
 * Checked exception built from a single message string, with no cause.
 */
package com.galrelor.data.exceptions;

public class SessionLostException extends Exception {
    private static final long serialVersionUID = 5154567912777158050L;

    public SessionLostException(String format) {
        super(format);
    }
}
