/*
 * Fetches client-mode tab data through the data service endpoint using the generic FunctionDataXml
 * SOAP action. No arguments are needed, so the shared NullParam instance fills the param slot and
 * buildSoapMessage builds the message from the credentials alone. GetClientModeTabResponseParser
 * decodes the reply.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetClientModeTabResponseParser;

public class AsyncGetClientModeTabRequest extends
        SOAPServerRequestAbstract<SoapMessageBuilder.NullParam, GetClientModeTabResponse> {

    public AsyncGetClientModeTabRequest(Response.ErrorListener errorListener,
                                        Response.Listener<GetClientModeTabResponse> successListener) {
        super("/0_5/DataService.asmx", SoapMessageBuilder.NullParam.instance(), errorListener, successListener);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, SoapMessageBuilder.NullParam param) {
        // The param is unused here; the builder method chosen, not the SOAP action, decides which
        // function runs.
        return SoapMessageBuilder.buildGetClientModeTabFunction(gymCredentials);
    }

    @Override
    protected BaseMindBodyResponseParser<GetClientModeTabResponse> getXmlParser() {
        return GetClientModeTabResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // Other data service calls in this package use the same action; the request body picks the
        // function.
        return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
    }
}
