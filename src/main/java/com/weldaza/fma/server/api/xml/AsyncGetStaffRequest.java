/*
 * Requests staff from the staff service for a date and a set of filter strings. Both constructors
 * converge on one super call that wraps the date and filters in a GetStaffParam. The overrides
 * pass that param to the SOAP builder, supply the parser for a GetStaffResponse and name the
 * GetStaff action.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetStaffResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetStaffResponseParser;

import java.util.Date;

/**
 * Asynchronous request for getStaff.
 */
public class AsyncGetStaffRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.GetStaffParam, GetStaffResponse> {

    public AsyncGetStaffRequest(String[] filters, Response.ErrorListener errorListener, Response.Listener<GetStaffResponse> successListener) {
        // The date is taken with new Date() when the request object is built, not when it is sent,
        // so a request built just before midnight and sent after it still carries the earlier day.
        this(new Date(), filters, errorListener, successListener);
    }

    public AsyncGetStaffRequest(Date date, String[] filters, Response.ErrorListener errorListener, Response.Listener<GetStaffResponse> successListener) {
        // The date and the filters array go into the param as given, with no copy or null check
        // here.
        super("/0_5/StaffService.asmx", new SoapMessageBuilder.GetStaffParam(date, filters), errorListener, successListener);

    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, SoapMessageBuilder.GetStaffParam data) {
        // The date and filters reach the body only through this param.
        return SoapMessageBuilder.buildGetStaffSoapMessage(gymCredentials, data);
    }

    @Override
    protected BaseMindBodyResponseParser<GetStaffResponse> getXmlParser() {
        return GetStaffResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // This action pairs with the StaffService path set in the constructor.
        return "http://clients.galrelor.com/api/0_5/GetStaff";
    }
}
