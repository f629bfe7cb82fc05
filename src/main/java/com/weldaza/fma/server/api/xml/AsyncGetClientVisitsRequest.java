/*
 * Requests a client's visits from the client service endpoint. Three constructors chain downward,
 * each filling in a default, until the last one builds a GetVisitsParam. buildSoapMessage sends
 * that param with the credentials, and GetVisitsResponseParser reads the reply into a
 * GetVisitsResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetVisitsResponseParser;

import java.util.Date;

public class AsyncGetClientVisitsRequest extends
        SOAPServerRequestAbstract<SoapMessageBuilder.GetVisitsParam, GetVisitsResponse> {

    public AsyncGetClientVisitsRequest(
            Date fromDate,
            Response.ErrorListener errorListener,
            Response.Listener<GetVisitsResponse> successListener) {
        // One-date form: fromDate serves as both ends of the range, so a given day becomes the
        // range from that day to that same day.
        this(fromDate, fromDate, errorListener, successListener);
    }

    public AsyncGetClientVisitsRequest(
            Date fromDate,
            Date toDate,
            Response.ErrorListener errorListener,
            Response.Listener<GetVisitsResponse> successListener) {
        // Two-date form: defaults showUnpaidOnly to false, so the unpaid-only restriction is off.
        this(fromDate, toDate, false, errorListener, successListener);
    }

    public AsyncGetClientVisitsRequest(
            Date fromDate,
            Date toDate,
            boolean showUnpaidOnly,
            Response.ErrorListener errorListener,
            Response.Listener<GetVisitsResponse> successListener) {
        // Only this constructor calls the superclass; the three-argument GetVisitsParam carries
        // the unpaid flag.
        super("/0_5/ClientService.asmx",
                new SoapMessageBuilder.GetVisitsParam(fromDate, toDate, showUnpaidOnly),
                errorListener,
                successListener);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
                                      SoapMessageBuilder.GetVisitsParam param) {
        return SoapMessageBuilder.buildGetClientVisitsSoapMessage(gymCredentials, param);
    }

    @Override
    protected BaseMindBodyResponseParser<GetVisitsResponse> getXmlParser() {
        return GetVisitsResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetClientVisits";
    }
}
