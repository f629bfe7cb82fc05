/*
 * Checked exception that pairs an integer status code with the usual message and cause, and every
 * constructor requires the code.
 */
package com.galrelor.data.exceptions;

public class MBConnectionException extends Exception {

    private static final long serialVersionUID = -4523152997973519048L;

    /**
     * Each constructor overwrites this default, and the public setter can change it again later.
     */
    private int statusCode = -1;

    public MBConnectionException(int statusCode) {
        super();
        setStatusCode(statusCode);
    }

    public MBConnectionException(int statusCode, String detailMsg) {
        super(detailMsg);
        setStatusCode(statusCode);
    }

    public MBConnectionException(int statusCode, String detailMsg, Throwable cause) {
        super(detailMsg, cause);
        setStatusCode(statusCode);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
