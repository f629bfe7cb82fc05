/*
 * Requests the services a client holds from the client service endpoint, filtered by a date
 * window, program IDs, session type IDs and an active-only switch. The constructor gathers all
 * five into a GetClientServicesParam. buildSoapMessage passes the param with the credentials to
 * SoapMessageBuilder, and GetClientServicesResponseParser reads the reply.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientServicesResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetClientServicesResponseParser;

import java.util.Date;

public class AsyncGetClientServicesRequest extends
        SOAPServerRequestAbstract<SoapMessageBuilder.GetClientServicesParam,
                GetClientServicesResponse> {

    /**
     * The arrays are handed to the param as given; how a null or empty array is written into the
     * message depends on SoapMessageBuilder.
     */
    public AsyncGetClientServicesRequest(Date fromDate, Date toDate,
                                         int[] programIDs, int[] sessionTypeIDs,
                                         boolean showActiveOnly,
                                         Response.ErrorListener errorListener,
                                         Response.Listener<GetClientServicesResponse> successListener) {
        super("/0_5/ClientService.asmx",
                new SoapMessageBuilder.GetClientServicesParam(fromDate, toDate, programIDs,
                        sessionTypeIDs, showActiveOnly), errorListener, successListener);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
                                      SoapMessageBuilder.GetClientServicesParam param) {
        return SoapMessageBuilder.buildGetClientServicesSoapMessage(gymCredentials, param);
    }

    @Override
    protected BaseMindBodyResponseParser<GetClientServicesResponse> getXmlParser() {
        // Returns the parser that maps the service list XML into a GetClientServicesResponse.
        return GetClientServicesResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetClientServices";
    }
}
