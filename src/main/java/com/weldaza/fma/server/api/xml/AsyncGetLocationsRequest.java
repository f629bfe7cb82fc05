/*
 * Requests the list of locations from the site service. No caller input is needed, so the shared
 * NullParam goes to SOAPServerRequestAbstract. The overrides supply the SOAP body built from the
 * credentials, the parser for a GetLocationsResponse and the GetLocations action. It differs from
 * the plain requests by setting the throw-if-no-success flag in its constructor.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetLocationsResponseParser;

public class AsyncGetLocationsRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.NullParam, GetLocationsResponse> {

    public AsyncGetLocationsRequest(Response.ErrorListener errorListener, Response.Listener<GetLocationsResponse> successListener) {
        super("/0_5/SiteService.asmx", SoapMessageBuilder.NullParam.instance(), errorListener, successListener);
        // This turns on the base class's throw-if-no-success flag; only this class and the
        // promo-code request call the setter, and requests that never call it keep the base class
        // default.
        setThrowExceptionIfNoSuccess(true);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, SoapMessageBuilder.NullParam data) {
        // The body comes from the credentials alone; the NullParam argument is not read.
        return SoapMessageBuilder.buildGetLocationsSoapMessage(gymCredentials);
    }

    @Override
    protected BaseMindBodyResponseParser<GetLocationsResponse> getXmlParser() {
        return GetLocationsResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetLocations";
    }
}
