package com.galrelor.domain;

/**
 * Whether a visit can be cancelled; the ordinal is the value of {@code VisitCancelModel.isCancellable}.
 */
public enum VisitCancelStatus {
    CANCELLABLE,
    CANCELLABLE_LATE,
    NON_CANCELLABLE
}
