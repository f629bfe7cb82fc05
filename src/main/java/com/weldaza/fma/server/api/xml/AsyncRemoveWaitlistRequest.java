/*
 * Sends a request to the class service that removes one waitlist entry, named by the string ID
 * given to the constructor. That ID becomes the request parameter for buildSoapMessage. The reply
 * is read by a general-purpose SimpleReponseParser, keyed to the result element name, instead of
 * by a dedicated parser class.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.SimpleReponseParser;

public class AsyncRemoveWaitlistRequest extends SOAPServerRequestAbstract<String, BaseMindBodyResponse> {

	/**
	 * Name of the result element the parser looks for, which must match the element the
	 * RemoveFromWaitlist action returns.
	 */
	private static final String BASE_TAG = "RemoveFromWaitlistResult";


	public AsyncRemoveWaitlistRequest(String waitlistEntryID, Response.ErrorListener errorListener,
                                      Response.Listener<BaseMindBodyResponse> listener) {
		// setThrowExceptionIfNoSuccess is never called here, so the base class's default applies.
		super("/0_5/ClassService.asmx", waitlistEntryID, errorListener, listener);
	}

	@Override
	protected String buildSoapMessage(final GymCredentials gymCredentials, final String param) {
		return SoapMessageBuilder.buildRemoveWaitlistSoapMessage(gymCredentials, param);
	}

    @Override
    protected BaseMindBodyResponseParser<BaseMindBodyResponse> getXmlParser() {
        // Each call builds a new parser, unlike the requests that get theirs through a static
        // getParser().
        return new SimpleReponseParser(BASE_TAG);
    }

    @Override
	protected String getSoapAction() {
		return "http://clients.galrelor.com/api/0_5/RemoveFromWaitlist";
	}
}
