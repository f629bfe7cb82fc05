package com.weldaza.fma.exception;

/**
 * An error to show to the user; its message is the text shown.
 */
public class ApplicationException extends Exception {

    private static final long serialVersionUID = -2390153264741538751L;

    /** The server's code for the error, e.g. "FMA.UnexpectedServerResponse" */
    private final String errorCode;

    public ApplicationException() {
        this(null, null, null);
    }

    public ApplicationException(String message) {
        this(null, null, message);
    }

    public ApplicationException(String message, Throwable cause) {
        this(cause, null, message);
    }

    public ApplicationException(Throwable cause, String errorCode, String errorMessage) {
        super(errorMessage, cause);
        this.errorCode = errorCode;
    }

    public CharSequence getErrorMessage() {
        return getMessage();
    }

    @Override
    public String toString() {
        return super.toString() + (errorCode != null ? " [" + errorCode + "]" : "");
    }
}
