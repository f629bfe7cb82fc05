/*
 * Sets up an asynchronous SOAP request to the appointment service path for bookable items of one
 * session type. It covers a list of staff members and a date range. The constructor wraps these in
 * a GetBookableItemsParam and sets the throw-on-no-success flag to true. The overrides supply the
 * builder, parser and SOAP action for that param.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetBookableItemsResponse;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetBookableItemsResponseParser;

import java.util.Date;
import java.util.List;

public class AsyncGetBookableItemsRequest
        extends SOAPServerRequestAbstract<SoapMessageBuilder.GetBookableItemsParam, GetBookableItemsResponse> {

    /**
     * staffMembers is a List of Staff objects rather than ids. The list goes into the param as
     * given, whether it is empty or null.
     */
    public AsyncGetBookableItemsRequest(Integer sessionTypeID, List<Staff> staffMembers,
            Date startDate, Date endDate,
            Response.ErrorListener errorListener,
            Response.Listener<GetBookableItemsResponse> callback) {
        super("/0_5/AppointmentService.asmx",
                new SoapMessageBuilder.GetBookableItemsParam(sessionTypeID, staffMembers, startDate, endDate),
                errorListener, callback);
        // This is the only request in these files that passes true. The add and update requests
        // pass false, and the other fetch requests make no call.
        super.setThrowExceptionIfNoSuccess(true);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, SoapMessageBuilder.GetBookableItemsParam requestParams) {
        // The param carries the session type, staff list and both dates.
        return SoapMessageBuilder.buildGetBookableItemsSoapMessage(gymCredentials, requestParams);
    }

    @Override
    protected BaseMindBodyResponseParser<GetBookableItemsResponse> getXmlParser() {
        return GetBookableItemsResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetBookableItems";
    }
}
