/*
 * Requests class enrollments starting at a given date from the class service endpoint. Both
 * constructors build a GetEnrollmentsParam, one from the date alone and one that adds a program ID
 * string, and both turn on throw-on-no-success. buildSoapMessage formats the param with the
 * credentials, and GetEnrollmentsResponseParser reads the reply.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetEnrollmentsResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetEnrollmentsResponseParser;

import java.util.Date;

public class AsyncGetEnrollmentsRequest extends
        SOAPServerRequestAbstract<SoapMessageBuilder.GetEnrollmentsParam,
                GetEnrollmentsResponse> {

    /**
     * Date-only form; the param is built without a program filter.
     */
    public AsyncGetEnrollmentsRequest(Date fromDate,
                                      Response.ErrorListener errorListener,
                                      Response.Listener<GetEnrollmentsResponse> successListener) {
        super("/0_5/ClassService.asmx",
                new SoapMessageBuilder.GetEnrollmentsParam(fromDate),
                errorListener, successListener);
        // Set after super() because it is a superclass setting; each constructor sets it itself
        // because neither chains to the other.
        setThrowExceptionIfNoSuccess(true);
    }

    /**
     * Narrows the enrollments by a program ID string, passed through unchanged.
     */
    public AsyncGetEnrollmentsRequest(Date fromDate,String programIDs,
                                      Response.ErrorListener errorListener,
                                      Response.Listener<GetEnrollmentsResponse> successListener) {
        super("/0_5/ClassService.asmx",
                new SoapMessageBuilder.GetEnrollmentsParam(fromDate,programIDs),
                errorListener, successListener);
        setThrowExceptionIfNoSuccess(true);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
                                      SoapMessageBuilder.GetEnrollmentsParam param) {
        return SoapMessageBuilder.buildGetEnrollmentsSoapMessage(gymCredentials, param);
    }

    @Override
    protected BaseMindBodyResponseParser<GetEnrollmentsResponse> getXmlParser() {
        return GetEnrollmentsResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetEnrollments";
    }
}
