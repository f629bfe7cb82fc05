/*
 * Sends a request to the class service that updates a single client visit, identified by a Long
 * visit ID. The ID is kept as the request parameter and goes with the gym credentials to the
 * message builder. The reply is parsed into an UpdateClientVisitsResponse and reaches the
 * listener, or the error listener if the request fails.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.UpdateClientVisitsResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.UpdateClientVisitsResponseParser;

public class AsyncUpdateClientVisitsRequest extends SOAPServerRequestAbstract<Long, UpdateClientVisitsResponse> {

	/**
	 * The visit ID is a boxed Long that is forwarded unchanged, and nothing in this class checks
	 * it for null.
	 */
	public AsyncUpdateClientVisitsRequest(Long visitID, Response.ErrorListener errorListener,
                                          Response.Listener<UpdateClientVisitsResponse> listener) {
		super("/0_5/ClassService.asmx", visitID, errorListener, listener);
        // Sets the no-success flag to false, like the remove-from-class and new-password requests,
        // while AsyncRemoveWaitlistRequest leaves the flag unset.
        super.setThrowExceptionIfNoSuccess(false);
    }

	@Override
	protected String buildSoapMessage(final GymCredentials gymCredentials, final Long param) {
		return SoapMessageBuilder.buildUpdateClientVisitsSoapMessage(gymCredentials, param);
	}

    @Override
    protected BaseMindBodyResponseParser<UpdateClientVisitsResponse> getXmlParser() {
        return UpdateClientVisitsResponseParser.getParser();
    }

    @Override
	protected String getSoapAction() {
		return "http://clients.galrelor.com/api/0_5/UpdateClientVisits";
	}
}
