package com.galrelor.domain;

/**
 * An appointment visit of the user (rest/user/{id}/appointmentVisits, deprecated form); the app reads none of its fields.
 */
public class AppointmentVisit {
}
