/*
 * Requests client purchases in a date range from the client service. The start and end dates are
 * wrapped in a GetPurchasesParam when the request is built and handed to SOAPServerRequestAbstract
 * with the listeners. The overrides pass that param to the SOAP builder, supply the parser for a
 * GetPurchasesResponse and name the GetClientPurchases action.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetPurchasesResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetPurchasesResponseParser;

import java.util.Date;

public class AsyncGetPurchasesRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.GetPurchasesParam, GetPurchasesResponse> {

    public AsyncGetPurchasesRequest(Date startDate, Date endDate, Response.ErrorListener errorListener, Response.Listener<GetPurchasesResponse> successListener) {
        // The dates go into the param as given, with no ordering or null check here, so for
        // example an end date before the start date is passed along unchanged.
        super("/0_5/ClientService.asmx", new SoapMessageBuilder.GetPurchasesParam(startDate, endDate), errorListener, successListener);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, SoapMessageBuilder.GetPurchasesParam data) {
        // The date range reaches the body only through this param; the credentials add the account
        // context.
        return SoapMessageBuilder.buildGetPurchasesSoapMessage(gymCredentials, data);
    }

    @Override
    protected BaseMindBodyResponseParser<GetPurchasesResponse> getXmlParser() {
        return GetPurchasesResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // Each request class names its own action string; this one pairs with the ClientService
        // path above.
        return "http://clients.galrelor.com/api/0_5/GetClientPurchases";
    }
}
