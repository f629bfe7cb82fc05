/*
 * Builds a Volley SOAP request for class listings against the class service endpoint. Each
 * constructor packs its arguments into a GetClassesParam and sets the filter flags.
 * buildSoapMessage later combines the credentials with that param, and getXmlParser passes both
 * flags to the response parser. All three constructors turn on throw-on-no-success.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetClassesResponseParser;

import java.util.Date;

public class AsyncGetClassesRequest extends
        SOAPServerRequestAbstract<SoapMessageBuilder.GetClassesParam, GetClassesResponse> {

    /**
     * Passed to the response parser as its second flag; every constructor sets it from the
     * caller's argument.
     */
    private boolean filterWorkshops = false;
    /**
     * First flag for the parser; it stays true unless the single-class constructor clears it.
     */
    private boolean filterClasses = true;


    /**
     * Looks up one class by ID: the start date is passed twice, alongside the class ID and false
     * as the last argument.
     */
    public AsyncGetClassesRequest(boolean filterWorkshops, Integer classID, Date starDateTime,
                                  Response.ErrorListener errorListener, Response.Listener<GetClassesResponse> successListener) {
        super("/0_5/ClassService.asmx", new SoapMessageBuilder.GetClassesParam(starDateTime, starDateTime, classID, false),errorListener, successListener);
        // Turns off class filtering for this lookup, so the parser built in getXmlParser receives
        // false as its first flag.
        filterClasses = false;
        this.filterWorkshops = filterWorkshops;
        setThrowExceptionIfNoSuccess(true);
    }

    /**
     * Date-range query narrowed by a class description ID, with canceled classes optionally
     * hidden.
     */
    public AsyncGetClassesRequest(boolean filterWorkshops, boolean hideCanceledClasses, Date starDateTime, Date endDateTime, Integer classDescriptionId,
                                  Response.ErrorListener errorListener, Response.Listener<GetClassesResponse> successListener) {
        super("/0_5/ClassService.asmx", new SoapMessageBuilder.GetClassesParam(classDescriptionId, starDateTime, endDateTime, hideCanceledClasses),errorListener, successListener);
        this.filterWorkshops = filterWorkshops;
        setThrowExceptionIfNoSuccess(true);
    }

    /**
     * Date-range query narrowed by a program ID string; the first two param fields are null and
     * the third is true.
     */
    public AsyncGetClassesRequest(boolean filterWorkshops, boolean hideCanceledClasses, Date startDate, Date endDate, String programIDs,
                                  Response.ErrorListener errorListener, Response.Listener<GetClassesResponse> successListener) {
        super("/0_5/ClassService.asmx", new SoapMessageBuilder.GetClassesParam(null, null, true, startDate, endDate, programIDs, hideCanceledClasses), errorListener, successListener);
        this.filterWorkshops = filterWorkshops;
        setThrowExceptionIfNoSuccess(true);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, SoapMessageBuilder.GetClassesParam param) {
        return SoapMessageBuilder.buildGetClassesSoapMessage(gymCredentials, param);
    }

    @Override
    protected BaseMindBodyResponseParser<GetClassesResponse> getXmlParser() {
        return GetClassesResponseParser.getParser(filterClasses, filterWorkshops);
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetClasses";
    }
}
