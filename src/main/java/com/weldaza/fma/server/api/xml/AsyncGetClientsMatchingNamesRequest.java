/*
 * Searches for clients by first and last name through the data service endpoint, using the generic
 * FunctionDataXml action. The constructor stores both names in a GetClientsMatchingNamesParam.
 * buildSoapMessage places them with the credentials into the function-call body, and
 * GetClientsMatchingNamesResponseParser reads the matches.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientsMatchingNamesResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetClientsMatchingNamesResponseParser;

public class AsyncGetClientsMatchingNamesRequest extends
        SOAPServerRequestAbstract<SoapMessageBuilder.GetClientsMatchingNamesParam, GetClientsMatchingNamesResponse> {

    public AsyncGetClientsMatchingNamesRequest(String firstName, String lastName,
                                               Response.ErrorListener errorListener,
                                               Response.Listener<GetClientsMatchingNamesResponse> successListener) {
        // Sent to the data service, matching the FunctionDataXml action below, rather than the
        // client service that the other client requests use.
        super("/0_5/DataService.asmx", new SoapMessageBuilder.GetClientsMatchingNamesParam(firstName, lastName),
                errorListener, successListener);
    }
    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
                                      SoapMessageBuilder.GetClientsMatchingNamesParam param) {
        return SoapMessageBuilder.buildGetClientsMatchingNames(gymCredentials, param);
    }

    @Override
    protected BaseMindBodyResponseParser<GetClientsMatchingNamesResponse> getXmlParser() {
        return GetClientsMatchingNamesResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // Other data function calls use the same action; the body built from the names selects the
        // query.
        return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
    }
}
