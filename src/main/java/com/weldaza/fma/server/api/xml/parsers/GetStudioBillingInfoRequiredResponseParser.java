/*
 * Reads a FunctionDataXmlResult response whose Results element holds Row entries, parsing them
 * with GetStudioBillingInfoRequiredParser into ClientAlert objects set on a new
 * GetStudioBillingInfoRequiredResponse. Other SQL-result parsers here use the same two tag names,
 * so the parser the caller picks, not the XML, decides the item type.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClientAlert;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetStudioBillingInfoRequiredResponseParser extends BaseMindBodyResponseParser<GetStudioBillingInfoRequiredResponse> {

    private static GetStudioBillingInfoRequiredResponseParser instance = new GetStudioBillingInfoRequiredResponseParser();
    private static final String BASE_TAG = "FunctionDataXmlResult";
    private static final String RESULTS = "Results";

    public static GetStudioBillingInfoRequiredResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    protected String getListTag() {
        return RESULTS;
    }

    @Override
    protected GetStudioBillingInfoRequiredResponse createResponseObject() {
        return new GetStudioBillingInfoRequiredResponse();
    }

    @Override
    protected boolean parseDataTag(String tag, GetStudioBillingInfoRequiredResponse response, XmlPullParser parser) throws Exception {
        boolean isTagHandled = false;
        // Matching compares against the RESULTS constant directly; any other tag is left unread
        // and reported as not handled.
        if (tag.equals(RESULTS)) {
            List<ClientAlert> sessionTypes = GetStudioBillingInfoRequiredParser.getListParser().parse(parser);
            response.setClientAlerts(sessionTypes);
            isTagHandled = true;
        }
        return isTagHandled;
    }
}
