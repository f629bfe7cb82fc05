package com.weldaza.fma.exception;

public class PasswordUppercaseException extends Exception {

    public PasswordUppercaseException() {
        super();
    }

    public PasswordUppercaseException(String message) {
        super(message);
    }

}
