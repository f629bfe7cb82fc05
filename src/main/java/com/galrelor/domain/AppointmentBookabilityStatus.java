package com.galrelor.domain;

/**
 * Whether the user can book an appointment type (rest/appointmenttype/{id}/BookabilityStatus); the app reads none of its fields.
 */
public class AppointmentBookabilityStatus {
}
