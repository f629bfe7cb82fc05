/*
 * Sets up an asynchronous SOAP request against the class service path that enrolls clients in a
 * class schedule from a start date forward. Both constructors end in the second one, which builds
 * an AddClientsToEnrollmentsParam from the schedule id, start date, wait-list flag and e-mail
 * flag. The overrides pair that param with its message builder, its response parser and the SOAP
 * action string.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.AddClientsToEnrollmentsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;

import java.util.Date;

public class AsyncAddClientsToEnrollmentsRequest
        extends SOAPServerRequestAbstract<SoapMessageBuilder.AddClientsToEnrollmentsParam, AddClientsToEnrollmentsResponse> {
    public AsyncAddClientsToEnrollmentsRequest(Integer classScheduleId, Date startDateForward,
            boolean sendEmail, Response.ErrorListener errorListener,
            Response.Listener<AddClientsToEnrollmentsResponse> callback) {
        // This is the short form without a wait list. Passing false here autoboxes to
        // Boolean.FALSE for the boxed waitlist parameter, so callers of this form never leave it
        // null.
        this(classScheduleId, startDateForward, false, sendEmail, errorListener, callback);
    }

    /**
     * waitlist is a boxed Boolean, so a caller using this constructor directly can pass null, and
     * that null goes into the param as given.
     */
    public AsyncAddClientsToEnrollmentsRequest(Integer classScheduleId, Date startDateForward,
            Boolean waitlist, boolean sendEmail, Response.ErrorListener errorListener,
            Response.Listener<AddClientsToEnrollmentsResponse> callback) {
        super("/0_5/ClassService.asmx",
                new SoapMessageBuilder.AddClientsToEnrollmentsParam(classScheduleId, startDateForward, waitlist,
                        sendEmail), errorListener, callback);

        // As in the other add requests, the base class's throw-on-no-success flag is set to false.
        super.setThrowExceptionIfNoSuccess(false);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
                                      SoapMessageBuilder.AddClientsToEnrollmentsParam param) {
        // The param already holds everything from the constructor; only the credentials are added
        // at this point.
        return SoapMessageBuilder.buildAddClientsToEnrollmentsSoapMessage(gymCredentials, param);
    }

    @Override
    protected BaseMindBodyResponseParser<AddClientsToEnrollmentsResponse> getXmlParser() {
        return AddClientsToEnrollmentsResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/AddClientsToEnrollments";
    }
}
