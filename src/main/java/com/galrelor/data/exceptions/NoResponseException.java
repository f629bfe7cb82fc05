/*
 * Checked exception holding a message and, optionally, the throwable that caused it.
 */
package com.galrelor.data.exceptions;

public class NoResponseException extends Exception {

    private static final long serialVersionUID = 4856243372458398664L;

    public NoResponseException(String message) {
        super(message);
    }

    public NoResponseException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
