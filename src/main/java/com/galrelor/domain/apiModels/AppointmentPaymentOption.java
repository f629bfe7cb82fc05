package com.galrelor.domain.apiModels;

/**
 * Payment options of an appointment time (consumer/sales/.../servicepaymentoptions); the app reads none of its fields.
 */
public class AppointmentPaymentOption {
}
