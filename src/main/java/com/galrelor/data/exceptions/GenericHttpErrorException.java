/*
 * Checked exception that carries only a message and, optionally, an underlying cause; it adds no
 * fields of its own.
 */
package com.galrelor.data.exceptions;

public class GenericHttpErrorException extends Exception {

    private static final long serialVersionUID = -5508606983296232122L;

    public GenericHttpErrorException(String message) {
        super(message);
    }

    public GenericHttpErrorException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
