/*
 * Sets up an asynchronous SOAP request that adds clients to one or more classes through the class
 * service path. The constructor packs the class ids, wait-list flag and e-mail flag into an
 * AddClientsToClassesParam and hands it to the base class with the path and the Volley error and
 * success listeners. The three overrides then give the base class the message builder for that
 * param, the matching response parser and the SOAP action string.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.AddClientsToClassesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;

public class AsyncAddClientsToClassesRequest
        extends SOAPServerRequestAbstract<SoapMessageBuilder.AddClientsToClassesParam, AddClientsToClassesResponse> {

    public AsyncAddClientsToClassesRequest(Integer[] classIds,
            boolean isWaitList, boolean sendEmail,
            Response.ErrorListener errorListener,
            Response.Listener<AddClientsToClassesResponse> callback) {
        super("/0_5/ClassService.asmx",
                new SoapMessageBuilder.AddClientsToClassesParam(classIds, Boolean.valueOf(isWaitList), sendEmail),
                errorListener, callback);

        // This turns off the base class's throw-on-no-success flag. Every add or update request in
        // these files passes false, while AsyncGetBookableItemsRequest passes true.
        super.setThrowExceptionIfNoSuccess(false);
    }

    /**
     * This overload is for a booking that is not on the wait list. It delegates with isWaitList
     * false, so the param always gets Boolean.FALSE and never null.
     */
    public AsyncAddClientsToClassesRequest(Integer[] classIds,
            boolean sendEmail,
            Response.ErrorListener errorListener,
            Response.Listener<AddClientsToClassesResponse> callback) {
        this(classIds, false, sendEmail, errorListener, callback);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
                                      SoapMessageBuilder.AddClientsToClassesParam requestParams) {
        // The credentials arrive as an argument to this hook and are not stored by the request.
        // Only the param built in the constructor travels with the object.
        return SoapMessageBuilder.buildAddClientsToClassesSoapMessage(gymCredentials,
                requestParams);
    }

    @Override
    protected BaseMindBodyResponseParser<AddClientsToClassesResponse> getXmlParser() {
        return AddClientsToClassesResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/AddClientsToClasses";
    }
}
