package com.weldaza.fma.server.api.xml.helpers;

import com.weldaza.fma.model.Visit;

import java.util.Calendar;
import java.util.Date;

/**
 * This is a utility class for easy identification of 
 * a specific type of Visits.
 */
public class VisitsFilter {

    /**
     * Is this visit an Appointment?
     * @param visit
     *            Visit object to be tested
     * @return a boolean indication of the truthness of the statement.
     */
    public static boolean isAppointment(Visit visit) {
        // A null appointment ID counts as 0, so only a positive ID marks an appointment.
        boolean isAppointment = (visit.getAppointmentID() == null ? 0 : visit
                .getAppointmentID()) > 0;
        return isAppointment;
    }

    /**
     * Is this visit a Class?
     * @param visit
     *            Visit object to be tested
     * @return a boolean indication of the truthness of the statement.
     */
    public static boolean isClass(Visit visit) {
        // A null class ID counts as 0, so only a positive ID marks a class.
        boolean isClass = (visit.getClassID() == null ? 0 : visit.getClassID()) > 0;
        return isClass;
    }

    /**
     * Is this visit a Workshop?
     * @param visit
     *            Visit object to be tested
     * @return always false.
     */
    public static boolean isWorkshop(Visit visit) {
        // Returns false for every visit, whatever it holds.
        return false;
    }
    
    /**
     * Was this visit cancelled late?
     * @param visit
     *            Visit object to be tested
     * @return a boolean indication of the truthness of the statement.
     */
    public static boolean isLateCancel(Visit visit){
        return visit.getLateCancelled();
    }
    
    /**
     * Is this visit before NOW?
     * @param visit
     *            Visit object to be tested
     * @return a boolean indication of the truthness of the statement.
     */
    public static boolean isBeforeNow(Visit visit) {
        // A visit starting exactly now is neither before nor after now. Each method reads the
        // clock separately, so two calls can disagree near the boundary.
        Date now = Calendar.getInstance().getTime();
        boolean isBeforeNow = visit.getStartDateTime().before(now);
        return isBeforeNow;
    }
    
    /**
     * Is this visit after NOW?
     * @param visit
     *            Visit object to be tested
     * @return a boolean indication of the truthness of the statement.
     */
    public static boolean isAfterNow(Visit visit) {
        Date now = Calendar.getInstance().getTime();
        boolean isAfterNow = visit.getStartDateTime().after(now);
        return isAfterNow;
    }

}
