/*
 * Builds a SOAP request to the data service that fetches the waitlist entries for one client,
 * named by the string ID given to the constructor. The base class keeps that ID as the request
 * parameter, and buildSoapMessage passes it to the message builder along with the gym credentials.
 * The reply is parsed into a GetWaitlistEntriesResponse for the listener.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetWaitlistEntriesSQLResponseParser;

public class AsyncGetWaitlistEntriesSQLRequest extends SOAPServerRequestAbstract<String, GetWaitlistEntriesResponse> {

    public AsyncGetWaitlistEntriesSQLRequest(String clientID, Response.ErrorListener errorListener,
                                             Response.Listener<GetWaitlistEntriesResponse> listener) {
        super("/0_5/DataService.asmx", clientID, errorListener, listener);
        // This is the only request shown here that passes true. The rest pass false or never call
        // the setter, so they get the base default.
        super.setThrowExceptionIfNoSuccess(true);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, String clientID) {
        return SoapMessageBuilder.buildGetWaitlistEntriesSQL(gymCredentials, clientID);
    }

    @Override
    protected BaseMindBodyResponseParser<GetWaitlistEntriesResponse> getXmlParser() {
        return GetWaitlistEntriesSQLResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
    }
}
