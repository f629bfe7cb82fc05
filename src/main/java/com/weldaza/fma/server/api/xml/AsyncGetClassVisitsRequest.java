/*
 * Sets up an asynchronous SOAP request to the class service path for the visits of a single class
 * schedule. It uses the plain schedule id as its param type instead of a wrapper class.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClassVisitsResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetClassVisitsResponseParser;

/**
 * The param type is Integer itself, so the id stored by the base class is what buildSoapMessage
 * receives.
 */
public class AsyncGetClassVisitsRequest
        extends SOAPServerRequestAbstract<Integer, GetClassVisitsResponse> {

    public AsyncGetClassVisitsRequest(Integer classScheduleId, Response.ErrorListener errorListener,
            Response.Listener<GetClassVisitsResponse> callback) {
        // The boxed id goes to the base class without a check, so a null id reaches the builder as
        // null.
        super("/0_5/ClassService.asmx", classScheduleId, errorListener, callback);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, Integer classScheduleId) {
        // The schedule id is the only input besides the credentials.
        return SoapMessageBuilder.buildGetClassVisitsSoapMessage(gymCredentials, classScheduleId);
    }

    @Override
    protected BaseMindBodyResponseParser<GetClassVisitsResponse> getXmlParser() {
        return GetClassVisitsResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetClassVisits";
    }
}
