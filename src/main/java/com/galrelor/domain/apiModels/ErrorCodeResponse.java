package com.galrelor.domain.apiModels;

/**
 * Error body of a failed REST call.
 */
public class ErrorCodeResponse {
    public int ErrorCode;
}
