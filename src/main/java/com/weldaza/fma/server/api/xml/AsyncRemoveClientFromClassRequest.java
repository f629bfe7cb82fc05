/*
 * Sends a request to the class service that removes a client from a class, given the class ID and
 * two flags, one for late cancellation and one for sending an email. The constructor bundles the
 * three values into one RemoveClientFromClassParam, which goes to the message builder with the gym
 * credentials. The reply is parsed into a GetClassesResponse rather than a simple status.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.RemoveClientFromClassResponseParser;

public class AsyncRemoveClientFromClassRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.RemoveClientFromClassParam, GetClassesResponse> {

	public AsyncRemoveClientFromClassRequest(Integer classID, boolean lateCancel, boolean sendEmail,
                                             Response.ErrorListener errorListener, Response.Listener<GetClassesResponse> listener) {
		// The param holds only the class ID and the two flags, and this constructor passes no
		// client identifier.
		super("/0_5/ClassService.asmx", new SoapMessageBuilder.RemoveClientFromClassParam(classID, lateCancel, sendEmail),
                errorListener, listener);
        // Passes false to the base class's no-success flag, whereas
        // AsyncGetWaitlistEntriesSQLRequest passes true.
        super.setThrowExceptionIfNoSuccess(false);
	}

	@Override
	protected String buildSoapMessage(final GymCredentials gymCredentials, final SoapMessageBuilder.RemoveClientFromClassParam param) {
		return SoapMessageBuilder.buildRemoveClientFromClassSoapMessage(gymCredentials, param);
	}

    @Override
    protected BaseMindBodyResponseParser<GetClassesResponse> getXmlParser() {
        return RemoveClientFromClassResponseParser.getParser();
    }

    @Override
	protected String getSoapAction() {
		return "http://clients.galrelor.com/api/0_5/RemoveClientsFromClasses";
	}
}
