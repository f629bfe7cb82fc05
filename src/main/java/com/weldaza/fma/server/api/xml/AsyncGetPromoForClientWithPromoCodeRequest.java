/*
 * Looks up a promotion for one client and promo code through the data service's FunctionDataXml
 * action. The constructor packs clientID and promoCode into a GetClientPromoWithPromoCodeParam for
 * SOAPServerRequestAbstract and sets the throw-if-no-success flag to false. buildSoapMessage hands
 * that param and the credentials to the builder, and the parser produces a
 * GetPromoForClientWithPromoCodeResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetPromoForClientWithPromoCodeResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetPromoForClientWithPromoCodeResponseParser;

public class AsyncGetPromoForClientWithPromoCodeRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.GetClientPromoWithPromoCodeParam, GetPromoForClientWithPromoCodeResponse> {

    public AsyncGetPromoForClientWithPromoCodeRequest(String clientID, String promoCode, Response.ErrorListener errorListener, Response.Listener<GetPromoForClientWithPromoCodeResponse> successListener) {
        // Both strings go into the param as given; this class checks neither for null or
        // emptiness, so any such handling rests with the builder.
        super("/0_5/DataService.asmx", new SoapMessageBuilder.GetClientPromoWithPromoCodeParam(clientID, promoCode), errorListener, successListener);
        // The flag is set to false here explicitly, rather than left to the base class default,
        // which this class does not rely on.
        setThrowExceptionIfNoSuccess(false);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, SoapMessageBuilder.GetClientPromoWithPromoCodeParam data) {
        // This builder method has no "SoapMessage" suffix, unlike the others, but it returns the
        // SOAP body string just the same.
        return SoapMessageBuilder.buildGetClientPromoWithPromoCode(gymCredentials, data);
    }

    @Override
    protected BaseMindBodyResponseParser<GetPromoForClientWithPromoCodeResponse> getXmlParser() {
        return GetPromoForClientWithPromoCodeResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // This is the same action string as the other DataService requests, so the body built
        // above selects the lookup.
        return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
    }
}
