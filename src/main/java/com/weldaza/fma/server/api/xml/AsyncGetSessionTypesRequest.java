/*
 * Requests session types from the site service, either without a filter or filtered by a program
 * id string. Both constructors build a GetSessionTypesParam, one with no arguments and one with
 * programIDs, and pass it to SOAPServerRequestAbstract. The overrides send that param to the SOAP
 * builder, supply the parser for a GetSessionTypesResponse and name the GetSessionTypes action.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetSessionTypesResponseParser;

public class AsyncGetSessionTypesRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.GetSessionTypesParam, GetSessionTypesResponse> {

    public AsyncGetSessionTypesRequest(Response.ErrorListener errorListener, Response.Listener<GetSessionTypesResponse> successListener) {
        // This uses the no-argument GetSessionTypesParam; this class sets no program filter on
        // this path.
        super("/0_5/SiteService.asmx", new SoapMessageBuilder.GetSessionTypesParam(), errorListener, successListener);
    }

    public AsyncGetSessionTypesRequest(String programIDs, Response.ErrorListener errorListener, Response.Listener<GetSessionTypesResponse> successListener) {
        // programIDs is one String, not an array like the services filter, so any list format must
        // already be encoded by the caller.
        super("/0_5/SiteService.asmx", new SoapMessageBuilder.GetSessionTypesParam(programIDs), errorListener, successListener);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, SoapMessageBuilder.GetSessionTypesParam data) {
        // The builder receives the param from either constructor, so it has to cope with a param
        // that carries no program ids.
        return SoapMessageBuilder.buildGetSessionTypesSoapMessage(gymCredentials, data);
    }

    @Override
    protected BaseMindBodyResponseParser<GetSessionTypesResponse> getXmlParser() {
        return GetSessionTypesResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // The SQL variant in this package uses the same param type but a different endpoint,
        // builder, parser and action.
        return "http://clients.galrelor.com/api/0_5/GetSessionTypes";
    }
}
