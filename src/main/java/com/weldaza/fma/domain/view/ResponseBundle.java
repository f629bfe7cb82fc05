/*
 * Holds at most one pending result, either a success value or an error value. Setting one side
 * clears the other. Each getter hands back its value only once and then clears it, while isSuccess
 * and hasCache inspect the value without consuming it.
 */
package com.weldaza.fma.domain.view;

import android.support.annotation.Nullable;

public class ResponseBundle<S, E> {
    @Nullable
    private S successResponse;

    @Nullable
    public S getSuccessResponse() {
        // Reading clears the value, so a second call returns null.
        final S res = successResponse;
        successResponse = null;
        return res;
    }

    public void setSuccessResponse(@Nullable S successResponse) {
        this.successResponse = successResponse;
        errorResponse = null;
    }

    @Nullable
    private E errorResponse;

    @Nullable
    public E getErrorResponse() {
        final E res = errorResponse;
        errorResponse = null;
        return res;
    }

    public void setErrorResponse(@Nullable E errorResponse) {
        this.errorResponse = errorResponse;
        successResponse = null;
    }

    public boolean isSuccess() {
        return successResponse != null;
    }

    public boolean hasCache() {
        return successResponse != null || errorResponse != null;
    }
}
