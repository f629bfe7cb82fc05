package com.weldaza.fma.exception;

public class PasswordNumericException extends Exception {

    public PasswordNumericException() {
        super();
    }

    public PasswordNumericException(String message) {
        super(message);
    }

}
