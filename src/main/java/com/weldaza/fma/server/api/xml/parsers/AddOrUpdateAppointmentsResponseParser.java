/*
 * Parses an AddOrUpdateAppointmentsResult element into a response carrying a single appointment.
 * The base parse handles the status, message and paging children and calls parseDataTag for the
 * rest. That method reads the Appointments list with the appointment list parser and keeps only
 * its first entry.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.model.Appointment;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AddOrUpdateAppointmentsResponseParser extends
        BaseMindBodyResponseParser<AddOrUpdateAppointmentsResponse> {

    /** Singleton pattern **/
    private static AddOrUpdateAppointmentsResponseParser instance = new AddOrUpdateAppointmentsResponseParser();

    public static AddOrUpdateAppointmentsResponseParser getParser() {
        return instance;
    }

    private static final String BASE_TAG = "AddOrUpdateAppointmentsResult";
    @Override
    public String getBaseTag() { return BASE_TAG; }

    /* Base Attributes */
    private static final String APPOINTMENTS = "Appointments";

    @Override
    protected AddOrUpdateAppointmentsResponse createResponseObject() {
        return new AddOrUpdateAppointmentsResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, AddOrUpdateAppointmentsResponse mindBodyResponse,
            XmlPullParser parser) throws Exception {
        // The whole list is parsed, but only index 0 is stored; an empty Appointments element
        // makes get(0) throw IndexOutOfBoundsException out of parse.
        if (tagName.equals(APPOINTMENTS)) {
            // parsing Appointments list,
            // finally, we need single appointment as result
            List<Appointment> appointments = AppointmentParser.getListParser().parse(parser);
            // XXX: what if size > 1?
            Appointment appointment = appointments.get(0);
            mindBodyResponse.setAppointment(appointment);
            return true;
        } else {
            // False tells the base parse to skip the element and its descendants.
            return false;
        }
    }

}
