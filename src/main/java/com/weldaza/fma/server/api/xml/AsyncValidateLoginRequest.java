/*
 * Sends a request to the client service that checks a username and password pair. The two strings
 * are wrapped in a ValidateLoginParam, either by the first constructor or by a caller who uses the
 * second one directly. That param goes to the message builder with the gym credentials, and the
 * reply is parsed into a ValidateLoginResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.ValidateLoginResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.ValidateLoginResponseParser;

public class AsyncValidateLoginRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.ValidateLoginParam, ValidateLoginResponse> {

	public AsyncValidateLoginRequest(String username, String password,
                                     Response.ErrorListener errorListener, Response.Listener<ValidateLoginResponse> listener) {
		// Hands off to the param-based constructor, so both entry points end in the same super
		// call with the same service path.
		this(new SoapMessageBuilder.ValidateLoginParam(username, password), errorListener, listener);
	}

	public AsyncValidateLoginRequest(SoapMessageBuilder.ValidateLoginParam param,
                                     Response.ErrorListener errorListener, Response.Listener<ValidateLoginResponse> listener) {
		// Neither constructor calls setThrowExceptionIfNoSuccess, so the base class's default
		// applies to login validation.
		super("/0_5/ClientService.asmx", param, errorListener, listener);
	}

	@Override
	protected String buildSoapMessage(final GymCredentials gymCredentials, final SoapMessageBuilder.ValidateLoginParam param) {
		return SoapMessageBuilder.buildValidateLoginSoapMessage(gymCredentials, param);
	}

	@Override
	protected BaseMindBodyResponseParser<ValidateLoginResponse> getXmlParser() {
		return ValidateLoginResponseParser.getParser();
	}

	@Override
	protected String getSoapAction() {
		return "http://clients.galrelor.com/api/0_5/ValidateLogin";
	}
}
