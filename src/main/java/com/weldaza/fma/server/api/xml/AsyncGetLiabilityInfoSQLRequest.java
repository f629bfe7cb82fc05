/*
 * Fetches liability information through the data service endpoint using the generic
 * FunctionDataXml action. It needs no inputs: the shared NullParam fills the param slot and
 * buildSoapMessage builds the body from the credentials only. GetLiabilityInfoSQLResponseParser
 * turns the reply into a GetLiabilityInfoResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetLiabilityInfoResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetLiabilityInfoSQLResponseParser;

public class AsyncGetLiabilityInfoSQLRequest extends
        SOAPServerRequestAbstract<SoapMessageBuilder.NullParam, GetLiabilityInfoResponse> {

    public AsyncGetLiabilityInfoSQLRequest(Response.ErrorListener errorListener,
                                           Response.Listener<GetLiabilityInfoResponse> successListener) {
        super("/0_5/DataService.asmx", SoapMessageBuilder.NullParam.instance(), errorListener,
                successListener);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
                                      SoapMessageBuilder.NullParam param) {
        // Ignores the param; the builder method alone decides which data function the body
        // requests.
        return SoapMessageBuilder.buildGetLiabilityInfoSQLSoapMessage(gymCredentials);
    }

    @Override
    protected BaseMindBodyResponseParser<GetLiabilityInfoResponse> getXmlParser() {
        return GetLiabilityInfoSQLResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // The other data function requests share this action, so it does not distinguish this
        // call.
        return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
    }
}
