/*
 * Requests a client's scheduled visits over a date range from the client service endpoint. Both
 * constructors store the range in a GetVisitsParam, and buildSoapMessage formats it with the
 * credentials. GetClientScheduleResponseParser yields a GetVisitsResponse, the same response type
 * the client visits request uses.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetClientScheduleResponseParser;

import java.util.Date;

public class AsyncGetClientScheduleRequest extends
        SOAPServerRequestAbstract<SoapMessageBuilder.GetVisitsParam, GetVisitsResponse> {

    public AsyncGetClientScheduleRequest(
            Date fromDate,
            Response.ErrorListener errorListener,
            Response.Listener<GetVisitsResponse> successListener) {
        // Single-day form: fromDate is passed as both bounds, so a call for one day asks for a
        // range that starts and ends on that date.
        this(fromDate, fromDate, errorListener, successListener);
    }

    public AsyncGetClientScheduleRequest(
            Date fromDate,
            Date toDate,
            Response.ErrorListener errorListener,
            Response.Listener<GetVisitsResponse> successListener) {
        // Uses the two-argument GetVisitsParam constructor, which carries no unpaid-only flag.
        super("/0_5/ClientService.asmx", new SoapMessageBuilder.GetVisitsParam(fromDate, toDate),
                errorListener, successListener);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
                                      SoapMessageBuilder.GetVisitsParam param) {
        return SoapMessageBuilder.buildGetClientScheduleSoapMessage(gymCredentials, param);
    }

    @Override
    protected BaseMindBodyResponseParser<GetVisitsResponse> getXmlParser() {
        return GetClientScheduleResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetClientSchedule";
    }
}
