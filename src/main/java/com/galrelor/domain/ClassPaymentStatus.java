package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

/**
 * The user's status of a class once the payment is taken into account (rest/class/{id}/PaymentStatus).
 */
public class ClassPaymentStatus {
    @SerializedName("Status")
    private Status status;

    public Status getStatus() {
        return status;
    }
}
