package com.weldaza.fma.exception;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ConnectLoginFailureMessage {

    private static final String API_ERROR_ID_INVALID_GRANT = "invalid_grant";
    private static final String API_ERROR_ID_UNAUTHORIZED_CLIENT = "unauthorized_client";
    private static final String API_ERROR_PREFIX_LOCKOUT = "Current User is Locked out until ";

    @SerializedName("Message")
    private String errorMessage;

    private String getErrorText() {
        if (errorMessage == null) {
            return null;
        }
        Gson gson = new Gson();
        ErrorMessage err;
        try {
            err = gson.fromJson(errorMessage, ErrorMessage.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
        return err == null ? null : err.error;
    }

    public Type getType() {
        String errorText = getErrorText();
        if (errorText == null) {
            return Type.UNKNOWN;
        }
        if (errorText.equals(API_ERROR_ID_UNAUTHORIZED_CLIENT)) {
            return Type.UNAUTHORIZED_CLIENT;
        }
        if (errorText.equals(API_ERROR_ID_INVALID_GRANT)) {
            return Type.INVALID_GRANT;
        }
        if (errorText.startsWith(API_ERROR_PREFIX_LOCKOUT)) {
            return Type.USER_LOCKED_OUT;
        }
        return Type.UNKNOWN;
    }

    /**
     * @return the lockout expiration datetime if the user is locked out. Null if the timestamp is malformed.
     */
    public Date getLockoutExpirationDateTime() {
        if (getType() != Type.USER_LOCKED_OUT) {
            throw new IllegalStateException();
        }
        if (getErrorText() == null) {
            return null;
        }
        //Typical format example:
        //"Current User is Locked out until 1/21/2016 2:24:49 PM"
        String[] errorWords = getErrorText().split(" ");
        if (errorWords.length != 9) {
            return null;
        }
        String expiration = errorWords[6] + " " + errorWords[7] + " " + errorWords[8];
        SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd/yyyy h:mm:ss a", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            return dateFormat.parse(expiration);
        } catch (ParseException e) {
            return null;
        }
    }

    private static class ErrorMessage {
        @SerializedName("error")
        public String error;
    }

    public enum Type {
        INVALID_GRANT,
        UNAUTHORIZED_CLIENT,
        USER_LOCKED_OUT,
        UNKNOWN
    }

}
