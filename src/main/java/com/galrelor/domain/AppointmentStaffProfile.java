package com.galrelor.domain;

/**
 * Profile of a staff member in StaffMemberAppointmentsResponse; the app reads none of its fields.
 */
public class AppointmentStaffProfile {
}
