/*
 * Defines a Volley SOAP request to the data service that asks whether studio billing info is
 * required, and it takes no input of its own. The three overrides give the base class what it
 * needs: a message body built from the gym credentials alone, the parser that turns the reply into
 * a GetStudioBillingInfoRequiredResponse, and the SOAP action string.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetStudioBillingInfoRequiredResponseParser;

public class AsyncGetStudioBillingInfoRequiredRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.NullParam, GetStudioBillingInfoRequiredResponse> {

	public AsyncGetStudioBillingInfoRequiredRequest(Response.ErrorListener errorListener,
                                                    Response.Listener<GetStudioBillingInfoRequiredResponse> listener) {
		// NullParam.instance() fills the request-parameter slot because this call takes no input,
		// and buildSoapMessage ignores the param it receives.
		super("/0_5/DataService.asmx", SoapMessageBuilder.NullParam.instance(), errorListener, listener);
	}

	@Override
	protected String buildSoapMessage(final GymCredentials gymCredentials, final SoapMessageBuilder.NullParam param) {
		return SoapMessageBuilder.buildGetStudioBillingInfoRequired(gymCredentials);
	}

    @Override
    protected BaseMindBodyResponseParser<GetStudioBillingInfoRequiredResponse> getXmlParser() {
        return GetStudioBillingInfoRequiredResponseParser.getParser();
    }

    @Override
	protected String getSoapAction() {
		// AsyncGetWaitlistEntriesSQLRequest uses the same action string, so the two calls differ
		// only in their message body and parser.
		return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
	}

}
