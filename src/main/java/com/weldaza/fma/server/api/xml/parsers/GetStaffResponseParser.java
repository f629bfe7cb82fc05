/*
 * Reads a GetStaffResult response into a new GetStaffResponse, handing the StaffMembers element to
 * the StaffParser list parser and storing the resulting list.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetStaffResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetStaffResponseParser extends BaseMindBodyResponseParser<GetStaffResponse> {

    private static GetStaffResponseParser instance = new GetStaffResponseParser();

    public static GetStaffResponseParser getParser() {
        return instance;
    }

    /**
     * See {@link #getBaseTag()}
     */
    public static final String BASE_TAG = "GetStaffResult";
    private static final String STAFF_MEMBERS = "StaffMembers";

    @Override
    protected GetStaffResponse createResponseObject() {
        return new GetStaffResponse();
    }

    @Override
    protected boolean parseDataTag(String tag, GetStaffResponse response, XmlPullParser parser) throws Exception {
        boolean isTagHandled = false;
        // StaffMembers is the only tag consumed; for every other tag nothing is read and false is
        // returned.
        if (tag.equals(STAFF_MEMBERS)) {
            // The list parser is a fresh wrapper from StaffParser, and its result goes straight
            // onto the response with no filtering step.
            response.setStaffMembers(StaffParser.getListParser().parse(parser));
            isTagHandled = true;
        }
        return isTagHandled;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }
}
