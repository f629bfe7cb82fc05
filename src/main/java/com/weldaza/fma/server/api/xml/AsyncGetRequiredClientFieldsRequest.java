/*
 * Asks the client service which client fields are required. No input is needed, so the shared
 * NullParam goes to SOAPServerRequestAbstract. The overrides build the SOAP body from the
 * credentials, supply the parser for a GetRequiredClientFieldsResponse and name the matching
 * action.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetRequiredClientFieldsResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetRequiredClientFieldsResponseParser;

/**
 * Asynchronous request for getRequiredClientFields.
 */
public class AsyncGetRequiredClientFieldsRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.NullParam, GetRequiredClientFieldsResponse> {

    public AsyncGetRequiredClientFieldsRequest(Response.ErrorListener errorListener, Response.Listener<GetRequiredClientFieldsResponse> successListener) {
        // The path is ClientService, the same endpoint the purchases request uses, but with a
        // different action and body.
        super("/0_5/ClientService.asmx", SoapMessageBuilder.NullParam.instance(), errorListener, successListener);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, SoapMessageBuilder.NullParam data) {
        // The NullParam argument is ignored; only the credentials shape this body.
        return SoapMessageBuilder.buildGetRequiredClientFieldsSoapMessage(gymCredentials);
    }

    @Override
    protected BaseMindBodyResponseParser<GetRequiredClientFieldsResponse> getXmlParser() {
        return GetRequiredClientFieldsResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // This action must match the body built above, since the endpoint path alone is shared
        // with other client-service calls.
        return "http://clients.galrelor.com/api/0_5/GetRequiredClientFields";
    }
}
