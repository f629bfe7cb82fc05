package com.weldaza.fma.exception;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class ConnectLoginFailureException extends ApplicationException {

    private static final long serialVersionUID = 8634271375681368602L;

    public ConnectLoginFailureException(VolleyError error) {
        super(parseResponse(error));
    }

    private static String parseResponse(VolleyError error) {
        String DEFAULT_ERROR_MESSAGE = Application.getInstance().getString(R.string.network_operation_error);

        if (error != null && error.networkResponse != null) {
            ConnectLoginFailureMessage failMessage = getFailureMessage(error.networkResponse);
            if (failMessage != null) {
                switch (failMessage.getType()) {
                    case INVALID_GRANT:
                        // Fall-through
                    case UNAUTHORIZED_CLIENT:
                        DEFAULT_ERROR_MESSAGE = Application.getInstance().getString(R.string.dialog_invalid_login_message);
                        break;
                    case USER_LOCKED_OUT:
                        String lockoutExpirationTime = getLockoutExpiration(failMessage);
                        DEFAULT_ERROR_MESSAGE = Application.getInstance().getString(R.string.dialog_invalid_login_locked_out_message, lockoutExpirationTime);
                        break;
                    default:
                        break;
                }
            }
        }
        return DEFAULT_ERROR_MESSAGE;
    }

    private static ConnectLoginFailureMessage getFailureMessage(NetworkResponse response) {
        ConnectLoginFailureMessage message = null;
        if (response != null) {
            byte[] buffer = response.data;
            if (buffer != null && buffer.length != 0) {
                Gson gson = new Gson();
                String json = new String(buffer);
                try {
                    message = gson.fromJson(json, ConnectLoginFailureMessage.class);
                } catch (JsonParseException e) {
                    message = null;
                }
            }
        }
        return message;
    }

    public static String getLockoutExpiration(ConnectLoginFailureMessage failMessage) {
        Date expirationTime = failMessage.getLockoutExpirationDateTime();
        if (expirationTime == null) {
            return "";
        }
        DateFormat timeFormatter =
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
        String expiration = timeFormatter.format(expirationTime);
        return expiration;
    }

}
