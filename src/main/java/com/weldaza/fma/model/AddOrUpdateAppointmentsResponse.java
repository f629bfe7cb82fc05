/*
 * Wraps the appointment returned by an add-or-update call. Success also requires the appointment's
 * own action to be neither failed nor none. The appointment's first message feeds both
 * getErrorString and the mapping to a string resource.
 */
package com.weldaza.fma.model;

import com.weldaza.fma.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddOrUpdateAppointmentsResponse extends BaseMindBodyResponse {

    private Appointment appointment;

    public Appointment getAppointment() {
        return appointment;
    }

    public void setAppointment(Appointment appointment) {
        this.appointment = appointment;
    }

    /**
     * Both conditions must hold: the base result succeeded, and the appointment action is neither
     * failed nor none.
     */
    @Override
    public boolean isSuccess() {
        return super.isSuccess() && !appointment.isActionFailed() && !appointment.isActionNone();
    }

    /**
     * Returns an empty string when there is no appointment or it has no messages.
     */
    public String getErrorString() {
        String message = "";
        if (appointment != null && !appointment.getMessages().isEmpty()) {
            message = appointment.getMessages().get(0);
        }
        return message;
    }

    @Override
    public int getHumanizedMessageResource() {

        String message = null;
        if (appointment != null && !appointment.getMessages().isEmpty()) {
            message = appointment.getMessages().get(0);
        }

        int resource;
        if (message != null) {
            // The spaces around the phrase are literal, so the text needs a space on each side.
            // Example: "Client Already booked at 9" matches.
            String patternHolder = "(.*) Already booked (.*)";
            Matcher bookedMatcher = Pattern.compile(patternHolder, Pattern.DOTALL).matcher(message);
            
            // The checks run in this order. Without DOTALL, these patterns match only single-line
            // messages.
            if (Pattern.matches("(.*) Needs payment (.*)", message)) {
                resource = R.string.appointment_no_payment;
            }
            else if (bookedMatcher.matches()) {
            	resource =  R.string.class_error_client_already_booked;
            }
            else if (Pattern.matches("AppointmentScheduleID - The AppointmentScheduleID is required.", message)) {
                resource = R.string.appointment_invalid_time;
            }
            else if (Pattern.matches("(.*) Appointment is outside of cancelation window.", message)) {
                resource = R.string.appointment_late_cancel_warning_msg;
            }
            else {
                // Any message that matches nothing maps to the generic appointment error; only a
                // missing message falls back to the base resource.
                resource = R.string.appointment_error_default;
            }
        }
        else {
            resource = super.getHumanizedMessageResource();
        }
        return resource;
    }

    @Override
    public String toString() {
        return "AddOrUpdateAppointmentsResponse [appointment=" + appointment + ", getStatus()="
                + getStatus() + ", getMessage()=" + getMessage() + ", getXmlDetail()="
                + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + "]";
    }

}
