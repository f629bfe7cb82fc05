/*
 * Requests sale services from the sale service, filtered one way per constructor. Each constructor
 * fills exactly one slot of a four-slot GetServicesParam, in the order class id, program id array,
 * appointment, class schedule id. The other slots get null or 0. The one buildSoapMessage passes
 * that param to the builder, and the parser yields a GetServicesResponse.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetServicesResponseParser;

public class AsyncGetServicesRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.GetServicesParam, GetServicesResponse> {

    /**
     * @param classID services for the given class.
     */
    public AsyncGetServicesRequest(Integer classID, Response.ErrorListener errorListener, Response.Listener<GetServicesResponse> successListener) {
        // The param becomes (classID, null, null, 0); an Integer argument selects this overload,
        // while a plain int literal such as 5 matches the int constructor exactly and becomes a
        // class schedule id instead.
        super("/0_5/SaleService.asmx", new SoapMessageBuilder.GetServicesParam(classID, null, null, 0), errorListener, successListener);
    }

    /**
     * @param programIDsFilter array of program ID strings to filter by.
     */
    public AsyncGetServicesRequest(String[] programIDsFilter, Response.ErrorListener errorListener, Response.Listener<GetServicesResponse> successListener) {
        // The param becomes (null, programIDsFilter, null, 0); the array goes in as passed, with
        // no copy or null check here.
        super("/0_5/SaleService.asmx", new SoapMessageBuilder.GetServicesParam(null, programIDsFilter, null, 0), errorListener, successListener);
    }

    /**
     * @param classScheduleID services for the given class schedule.
     */
    public AsyncGetServicesRequest(int classScheduleID, Response.ErrorListener errorListener, Response.Listener<GetServicesResponse> successListener) {
        // The param becomes (null, null, null, classScheduleID); passing 0 gives the same
        // all-empty slots that the other constructors use for their unused schedule slot, so 0
        // cannot be told apart from "no schedule".
        super("/0_5/SaleService.asmx", new SoapMessageBuilder.GetServicesParam(null, null, null, classScheduleID), errorListener, successListener);
    }

    /**
     * @param appointment services for the given appointment.
     */
    public AsyncGetServicesRequest(Appointment appointment, Response.ErrorListener errorListener, Response.Listener<GetServicesResponse> successListener) {
        // The param becomes (null, null, appointment, 0); a bare null literal cannot be passed to
        // any one-filter constructor, because Java finds Integer, String[] and Appointment equally
        // applicable and reports an ambiguous call.
        super("/0_5/SaleService.asmx", new SoapMessageBuilder.GetServicesParam(null, null, appointment, 0), errorListener, successListener);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, SoapMessageBuilder.GetServicesParam data) {
        // One builder serves all four constructors, so it must read whichever slot of the param is
        // filled.
        return SoapMessageBuilder.buildGetServicesSoapMessage(gymCredentials, data);
    }

    @Override
    protected BaseMindBodyResponseParser<GetServicesResponse> getXmlParser() {
        return GetServicesResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // All four filters share this action and the SaleService path; only the param contents
        // differ.
        return "http://clients.galrelor.com/api/0_5/GetServices";
    }
}
