/*
 * Requests a client's account balances from the client service endpoint as a SOAP call. The
 * constructor supplies the endpoint path and an empty GetClientAccountBalancesParam.
 * buildSoapMessage delegates the message text to SoapMessageBuilder, getXmlParser supplies the
 * matching parser, and getSoapAction names the operation.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientAccountBalancesResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetClientAccountBalancesResponseParser;

public class AsyncGetClientAccountBalancesRequest extends
        SOAPServerRequestAbstract<SoapMessageBuilder.GetClientAccountBalancesParam, GetClientAccountBalancesResponse> {

    public AsyncGetClientAccountBalancesRequest(Response.ErrorListener errorListener,
                                                Response.Listener<GetClientAccountBalancesResponse> successListener) {
        // The caller supplies no filters, so the param is a fresh instance built with no
        // arguments.
        super("/0_5/ClientService.asmx", new SoapMessageBuilder.GetClientAccountBalancesParam(),
                errorListener, successListener);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
                                      SoapMessageBuilder.GetClientAccountBalancesParam param) {
        // Combines the gym credentials with the param to produce the request body text.
        return SoapMessageBuilder.buildGetClientAccountBalancesSoapMessage(gymCredentials, param);
    }

    @Override
    protected BaseMindBodyResponseParser<GetClientAccountBalancesResponse> getXmlParser() {
        return GetClientAccountBalancesResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetClientAccountBalances";
    }
}
