package com.galrelor.domain.apiModels;

/**
 * Appointment types of a site (Consumer/Schedules/Appointments/AppointmentTypes); the app reads none of its fields.
 */
public class AppointmentTypesResponse {
}
