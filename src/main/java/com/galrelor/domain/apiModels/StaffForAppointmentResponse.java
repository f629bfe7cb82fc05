package com.galrelor.domain.apiModels;

/**
 * Staff available for appointment types; the app reads none of its fields.
 */
public class StaffForAppointmentResponse {
}
