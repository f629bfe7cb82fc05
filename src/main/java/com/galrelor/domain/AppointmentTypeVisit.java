package com.galrelor.domain;

/**
 * An appointment visit of the user (rest/user/{id}/appointmentVisits).
 */
public class AppointmentTypeVisit extends BaseVisit {
    public String Name;
}
