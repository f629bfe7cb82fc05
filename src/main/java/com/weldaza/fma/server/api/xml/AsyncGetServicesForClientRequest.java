/*
 * Fetches the services available to one client through the data service's FunctionDataXml action.
 * The client id is wrapped in a GetServicesForClientParam at construction. The body is built from
 * that param and the credentials. A dedicated parser still yields the same GetServicesResponse
 * type that AsyncGetServicesRequest produces.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetServicesForClientResponseParser;

public class AsyncGetServicesForClientRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.GetServicesForClientParam, GetServicesResponse> {

    public AsyncGetServicesForClientRequest(String clientId, Response.ErrorListener errorListener, Response.Listener<GetServicesResponse> successListener) {
        // The client id is stored as given; this class does not check it for null or emptiness.
        super("/0_5/DataService.asmx", new SoapMessageBuilder.GetServicesForClientParam(clientId), errorListener, successListener);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, SoapMessageBuilder.GetServicesForClientParam data) {
        // This body carries the client id and uses a different builder from the SaleService
        // services request.
        return SoapMessageBuilder.buildGetServicesForClientSoapMessage(gymCredentials, data);
    }

    @Override
    protected BaseMindBodyResponseParser<GetServicesResponse> getXmlParser() {
        // This parser differs from GetServicesResponseParser because the FunctionDataXml reply has
        // its own layout, even though both produce a GetServicesResponse.
        return GetServicesForClientResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // This action is shared with other DataService requests, so the body built above selects
        // the client services lookup.
        return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
    }
}
