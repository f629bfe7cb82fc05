/*
 * Requests resources from the site service for a date window and an optional session type. The
 * constructor stores start date, end date and session type id in a GetResourcesParam for
 * SOAPServerRequestAbstract. buildSoapMessage passes that param to the builder, and the parser
 * turns the reply into a GetResourcesResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetResourcesResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetResourcesResponseParser;

import java.util.Date;

public class AsyncGetResourcesRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.GetResourcesParam, GetResourcesResponse> {

    public AsyncGetResourcesRequest(Date startDate, Date endDate, Integer sessionTypeId, Response.ErrorListener errorListener, Response.Listener<GetResourcesResponse> successListener) {
        // sessionTypeId is a boxed Integer, so a caller may pass null; what null means in the body
        // is decided by buildGetResourcesSoapMessage, not here.
        super("/0_5/SiteService.asmx", new SoapMessageBuilder.GetResourcesParam(startDate, endDate, sessionTypeId), errorListener, successListener);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, SoapMessageBuilder.GetResourcesParam data) {
        // All three values reach the message only through this param object.
        return SoapMessageBuilder.buildGetResourcesSoapMessage(gymCredentials, data);
    }

    @Override
    protected BaseMindBodyResponseParser<GetResourcesResponse> getXmlParser() {
        return GetResourcesResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // The action is specific to resources, unlike the shared FunctionDataXml used by the
        // DataService requests.
        return "http://clients.galrelor.com/api/0_5/GetResources";
    }
}
