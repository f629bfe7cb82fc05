package com.weldaza.fma.exception;

public class PasswordLengthException extends Exception {

    public PasswordLengthException() {
        super();
    }

    public PasswordLengthException(String message) {
        super(message);
    }

}
