/*
 * Wraps the status, link list and error codes of a Perkville reply, and subclasses add their own
 * payload fields. isSuccess and isFailure compare the status ignoring case. Both are false when
 * the status is null or any other text.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A Perkville API response: its status, links and error codes.
 */
public class PKVGenericResponse {
    private static final String STATUS_SUCCESS = "success";
    private static final String STATUS_FAILURE = "failure";

    private String status;
    private ArrayList<String> links;
    private List<PKVErrorCode> errors;

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return STATUS_SUCCESS.equalsIgnoreCase(status);
    }

    public boolean isFailure() {
        return STATUS_FAILURE.equalsIgnoreCase(status);
    }

    public void setLinks(ArrayList<String> links) {
        this.links = links;
    }

    /**
     * Returns null if setErrors was never called.
     */
    public List<PKVErrorCode> getErrors() {
        return errors;
    }

    public void setErrors(List<PKVErrorCode> errors) {
        this.errors = errors;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[status=" + status + ", links=" + links + ", errors=" + errors + "]";
    }
}
