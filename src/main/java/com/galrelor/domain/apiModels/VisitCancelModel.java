package com.galrelor.domain.apiModels;

/**
 * Whether a visit can be cancelled (rest/user/{id}/isvisitcancellable/{visitId}): the ordinal of a
 * {@link com.galrelor.domain.VisitCancelStatus}.
 */
public class VisitCancelModel {
    /**
     * Read as the ordinal of VisitCancelStatus, so reordering that enum changes what each number
     * means.
     */
    public int isCancellable;
}
