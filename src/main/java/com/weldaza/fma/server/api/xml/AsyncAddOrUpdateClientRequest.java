/*
 * Sets up an asynchronous SOAP request to the client service path that adds or updates a client
 * record. The constructor wraps the Client and a string-to-string map of required fields in one
 * AddOrUpdateClientParam and turns off the base class's throw-on-no-success flag. The overrides
 * give the base class the message builder, parser and SOAP action for that param.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.AddOrUpdateClientResponseParser;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;

import java.util.Map;

public class AsyncAddOrUpdateClientRequest
        extends SOAPServerRequestAbstract<SoapMessageBuilder.AddOrUpdateClientParam, AddOrUpdateClientResponse> {

    /**
     * The Client and the requiredFields map are passed to the param together, and this class does
     * no checking on either one.
     */
    public AsyncAddOrUpdateClientRequest(Client clientParams,
                                          Map<String, String> requiredFields,
                                          Response.ErrorListener errorListener,
                                          Response.Listener<AddOrUpdateClientResponse> callback) {
        super("/0_5/ClientService.asmx",
                new SoapMessageBuilder.AddOrUpdateClientParam(clientParams, requiredFields), errorListener, callback);

        // This uses the same false setting as the other add or update requests.
        setThrowExceptionIfNoSuccess(false);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
                                      SoapMessageBuilder.AddOrUpdateClientParam requestParams) {
        return SoapMessageBuilder
                .buildAddOrUpdateClientSoapMessage(gymCredentials, requestParams);
    }

    @Override
    protected BaseMindBodyResponseParser<AddOrUpdateClientResponse> getXmlParser() {
        return AddOrUpdateClientResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/AddOrUpdateClients";
    }
}
