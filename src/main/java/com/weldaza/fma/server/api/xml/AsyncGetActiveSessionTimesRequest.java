/*
 * Sets up an asynchronous SOAP request to the appointment service path for the active session
 * times of one session type between two dates. The constructor wraps the session type id and both
 * dates in a GetActiveSessionTimesParam. The overrides hand that param to its builder and supply
 * the parser and SOAP action.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetActiveSessionTimesResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetActiveSessionTimesResponseParser;

import java.util.Date;

public class AsyncGetActiveSessionTimesRequest
        extends SOAPServerRequestAbstract<SoapMessageBuilder.GetActiveSessionTimesParam, GetActiveSessionTimesResponse> {

    public AsyncGetActiveSessionTimesRequest(Integer sessionTypeID, Date startDate, Date endDate,
            Response.ErrorListener errorListener, Response.Listener<GetActiveSessionTimesResponse> callback) {
        // No throw-on-no-success setting is made here, so the base class's setting applies. The
        // start and end dates go into the param unchecked, and nothing here verifies that the
        // start date comes before the end date.
        super("/0_5/AppointmentService.asmx",
                new SoapMessageBuilder.GetActiveSessionTimesParam(sessionTypeID, startDate, endDate), errorListener, callback);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, SoapMessageBuilder.GetActiveSessionTimesParam requestParams) {
        // The credentials and the param together make up the whole message.
        return SoapMessageBuilder.buildGetActiveSessionTimesSoapMessage(gymCredentials, requestParams);
    }

    @Override
    protected BaseMindBodyResponseParser<GetActiveSessionTimesResponse> getXmlParser() {
        return GetActiveSessionTimesResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetActiveSessionTimes";
    }
}
