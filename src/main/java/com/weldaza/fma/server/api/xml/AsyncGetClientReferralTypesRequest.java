/*
 * Fetches the list of client referral types from the client service endpoint. With no inputs, the
 * constructor passes the shared NullParam and buildSoapMessage builds the body from the gym
 * credentials alone. GetClientReferralTypesResponseParser turns the XML reply into a
 * GetClientReferralTypesResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientReferralTypesResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetClientReferralTypesResponseParser;

public class AsyncGetClientReferralTypesRequest extends
        SOAPServerRequestAbstract<SoapMessageBuilder.NullParam, GetClientReferralTypesResponse> {

    public AsyncGetClientReferralTypesRequest(Response.ErrorListener errorListener,
                                              Response.Listener<GetClientReferralTypesResponse> successListener) {
        // NullParam.instance() is reused rather than allocated, since this call carries no query
        // data.
        super("/0_5/ClientService.asmx", SoapMessageBuilder.NullParam.instance(), errorListener, successListener);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, SoapMessageBuilder.NullParam param) {
        // The param argument is ignored; only the credentials shape the message.
        return SoapMessageBuilder.buildGetClientReferralTypesSoapMessage(gymCredentials);
    }

    @Override
    protected BaseMindBodyResponseParser<GetClientReferralTypesResponse> getXmlParser() {
        return GetClientReferralTypesResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetClientReferralTypes";
    }
}
