/*
 * Sets up an asynchronous SOAP request to the class service path for the class schedules of a
 * class between two dates. The constructor wraps the class id and dates in a
 * GetClassScheduleParam. The overrides pass it to its message builder and supply the parser and
 * SOAP action.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClassScheduleResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetClassScheduleResponseParser;

import java.util.Date;

public class AsyncGetClassScheduleRequest
        extends SOAPServerRequestAbstract<SoapMessageBuilder.GetClassScheduleParam, GetClassScheduleResponse> {

    public AsyncGetClassScheduleRequest(Integer classId, Date startDate, Date endDate,
            Response.ErrorListener errorListener, Response.Listener<GetClassScheduleResponse> callback) {
        // No throw-on-no-success call is made, so the base class's setting stands. classId is
        // boxed and goes into the param as given, even when it is null.
        super("/0_5/ClassService.asmx",
                new SoapMessageBuilder.GetClassScheduleParam(classId, startDate, endDate), errorListener, callback);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
                                      SoapMessageBuilder.GetClassScheduleParam requestParams) {
        return SoapMessageBuilder.buildGetClassScheduleSoapMessage(gymCredentials,
                requestParams);
    }

    @Override
    protected BaseMindBodyResponseParser<GetClassScheduleResponse> getXmlParser() {
        return GetClassScheduleResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // The action ends in the plural GetClassSchedules although the class name is singular. A
        // SOAP action string has to match the service's operation name, so this text must not be
        // changed to match the class name.
        return "http://clients.galrelor.com/api/0_5/GetClassSchedules";
    }
}
