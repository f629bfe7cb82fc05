package com.weldaza.fma.exception;

public class PasswordDontMatchException extends Exception {

    public PasswordDontMatchException() {
        super();
    }

    public PasswordDontMatchException(String message) {
        super(message);
    }

}
