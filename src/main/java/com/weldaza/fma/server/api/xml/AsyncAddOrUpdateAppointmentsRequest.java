/*
 * Sets up an asynchronous SOAP request to the appointment service path that either changes an
 * existing appointment or books a new one. The two constructors call different
 * AddOrUpdateAppointmentsParam constructors, and which one is chosen is the only thing that
 * separates the two cases. Both turn off the base class's throw-on-no-success flag. The overrides
 * supply the shared message builder, response parser and SOAP action.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.AddOrUpdateAppointmentsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;

import java.util.Date;

public class AsyncAddOrUpdateAppointmentsRequest
        extends SOAPServerRequestAbstract<SoapMessageBuilder.AddOrUpdateAppointmentsParam, AddOrUpdateAppointmentsResponse> {

    /**
     * This form is for an existing appointment. Only the appointment id, the late-cancel flag and
     * the e-mail flag go into the param, with no location, staff, resource or start time.
     */
    public AsyncAddOrUpdateAppointmentsRequest(Integer appointmentID, Boolean isLateCancel,
                                               boolean sendEmail,
                                               Response.ErrorListener errorListener,
                                               Response.Listener<AddOrUpdateAppointmentsResponse> callback) {
        super("/0_5/AppointmentService.asmx",
                new SoapMessageBuilder.AddOrUpdateAppointmentsParam(appointmentID, isLateCancel,
                        sendEmail),
                errorListener, callback);

        setThrowExceptionIfNoSuccess(false);
    }

    /**
     * This form is for a new appointment. Location, staff, resource, session type, start time and
     * notes go in, but no appointment id. Note that staffID is a Long while the other ids are
     * Integers.
     */
    public AsyncAddOrUpdateAppointmentsRequest(Integer locationID, Long staffID, Integer resourceID,
                                               Integer sessionType, Date startDateTime,
                                               String notes, boolean sendEmail,
                                               Response.ErrorListener errorListener,
                                               Response.Listener<AddOrUpdateAppointmentsResponse> callback) {
        super("/0_5/AppointmentService.asmx",
                new SoapMessageBuilder.AddOrUpdateAppointmentsParam(locationID, staffID, resourceID,
                        sessionType, startDateTime, notes, sendEmail),
                errorListener, callback);

        // This repeats the flag setting of the other constructor, because neither constructor
        // delegates to the other.
        setThrowExceptionIfNoSuccess(false);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, SoapMessageBuilder.AddOrUpdateAppointmentsParam requestParams) {
        // A single builder serves both forms, so it has to cope with a param from either
        // constructor.
        return SoapMessageBuilder
                .buildAddOrUpdateAppointmentsSoapMessage(gymCredentials, requestParams);
    }

    @Override
    protected BaseMindBodyResponseParser<AddOrUpdateAppointmentsResponse> getXmlParser() {
        return AddOrUpdateAppointmentsResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/AddOrUpdateAppointments";
    }
}
