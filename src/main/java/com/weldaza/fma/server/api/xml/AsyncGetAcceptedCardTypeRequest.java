/*
 * Sets up an asynchronous SOAP request to the sale service path that fetches the accepted card
 * types. It takes no input: the shared NullParam instance fills the param slot, and the message
 * builder is given only the credentials. The overrides supply that builder, the response parser
 * and the SOAP action.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetAcceptedCardTypeResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetAcceptedCardTypeResponseParser;

public class AsyncGetAcceptedCardTypeRequest
        extends SOAPServerRequestAbstract<SoapMessageBuilder.NullParam, GetAcceptedCardTypeResponse> {

    public AsyncGetAcceptedCardTypeRequest(Response.ErrorListener listener,
                                           Response.Listener<GetAcceptedCardTypeResponse> callback) {
        // Unlike the add requests, this constructor does not call setThrowExceptionIfNoSuccess, so
        // the base class keeps its own setting.
        super("/0_5/SaleService.asmx", SoapMessageBuilder.NullParam.instance(), listener, callback);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
                                      SoapMessageBuilder.NullParam urlParams) {
        // urlParams is ignored, so the message depends only on the credentials.
        return SoapMessageBuilder.buildGetAcceptedCardTypeSoapMessage(gymCredentials);
    }

    @Override
    protected BaseMindBodyResponseParser<GetAcceptedCardTypeResponse> getXmlParser() {
        return GetAcceptedCardTypeResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetAcceptedCardType";
    }
}
