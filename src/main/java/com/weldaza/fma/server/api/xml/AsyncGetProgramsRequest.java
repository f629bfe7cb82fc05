/*
 * Requests programs from the site service. One flag, isOnline, is fixed when the request is built.
 * Both constructors end in one super call that wraps the flag in a GetProgramsParam.
 * buildSoapMessage passes that param to the builder together with the credentials, and the parser
 * turns the reply into a GetProgramsResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetProgramsResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetProgramsResponseParser;

public class AsyncGetProgramsRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.GetProgramsParam, GetProgramsResponse> {

    /**
     * Defaults to returning only online programs.
     */
    public AsyncGetProgramsRequest(Response.ErrorListener errorListener, Response.Listener<GetProgramsResponse> successListener) {
        // Delegates to the two-flag constructor with true, so for example new
        // AsyncGetProgramsRequest(err, ok) builds the same param as new
        // AsyncGetProgramsRequest(true, err, ok).
        this(true, errorListener, successListener);
    }

    public AsyncGetProgramsRequest(boolean isOnline, Response.ErrorListener errorListener, Response.Listener<GetProgramsResponse> successListener) {
        // A fresh GetProgramsParam holds the flag, so one request object always sends the value it
        // was built with.
        super("/0_5/SiteService.asmx", new SoapMessageBuilder.GetProgramsParam(isOnline), errorListener, successListener);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, SoapMessageBuilder.GetProgramsParam data) {
        // Unlike the NullParam requests, the param is passed on here, which is how the online flag
        // reaches the message body.
        return SoapMessageBuilder.buildGetProgramsSoapMessage(gymCredentials, data);
    }

    @Override
    protected BaseMindBodyResponseParser<GetProgramsResponse> getXmlParser() {
        return GetProgramsResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetPrograms";
    }
}
