package com.galrelor.domain;

/**
 * Reference to a staff member in StaffMemberAppointmentsResponse; the app reads none of its fields.
 */
public class StaffReference {
}
