package com.weldaza.fma.exception;

public class PasswordLowerCaseException extends Exception {

    public PasswordLowerCaseException() {
        super();
    }

    public PasswordLowerCaseException(String message) {
        super(message);
    }

}
