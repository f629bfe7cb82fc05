/*
 * Requests client records from the client service endpoint, optionally including stored card data
 * and optionally marking the call with an AddUser header. The first constructor builds the
 * GetClientsParam and turns on throw-on-no-success. The second chains to it and then records the
 * header flag, which getHeaders reads when the request headers are assembled.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetClientsResponseParser;

import java.util.Map;

import timber.log.Timber;

public class AsyncGetClientsRequest extends
        SOAPServerRequestAbstract<SoapMessageBuilder.GetClientsParam, GetClientsResponse> {

    /**
     * Defaults to false, so the three-argument constructor never adds the header.
     */
    private boolean sendAddUserHeader;

    public AsyncGetClientsRequest(Response.ErrorListener errorListener,
                                  Response.Listener<GetClientsResponse> successListener, boolean retrieveStoredCC) {
        super("/0_5/ClientService.asmx", new SoapMessageBuilder.GetClientsParam(retrieveStoredCC), errorListener, successListener);
        setThrowExceptionIfNoSuccess(true);
    }

    public AsyncGetClientsRequest(Response.ErrorListener errorListener,
                                  Response.Listener<GetClientsResponse> successListener, boolean retrieveStoredCC, boolean addUser) {
        // Chaining first gives both constructors the same param and the same throw-on-no-success
        // setting.
        this(errorListener, successListener, retrieveStoredCC);
        sendAddUserHeader = addUser;
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
                                      SoapMessageBuilder.GetClientsParam param) {
        return SoapMessageBuilder.buildGetClientsSoapMessage(gymCredentials, param);
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetClients";
    }

    @Override
    protected BaseMindBodyResponseParser<GetClientsResponse> getXmlParser() {
        return GetClientsResponseParser.getParser();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Starts from the superclass headers and adds to that same map.
        Map<String, String> headers = super.getHeaders();

        if (sendAddUserHeader) {
            // Added only when the flag is set; the change is logged at debug level with the full
            // header map.
            headers.put("AddUser", "true");
            Timber.d("Updated Request Headers = \n%s", headers);
        }

        return headers;
    }
}
