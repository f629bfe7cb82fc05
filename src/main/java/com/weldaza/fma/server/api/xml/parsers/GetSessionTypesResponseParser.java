/*
 * Parses a GetSessionTypesResult response by reading the SessionTypes element with the
 * SessionTypeParser list parser and setting the resulting list on a new GetSessionTypesResponse.
 * The list tag and list parser come from overridable methods, so a subclass can point the same
 * parseDataTag at another element name and item parser.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.model.SessionType;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetSessionTypesResponseParser extends BaseMindBodyResponseParser<GetSessionTypesResponse> {

    private static GetSessionTypesResponseParser instance = new GetSessionTypesResponseParser();
    private static final String BASE_TAG = "GetSessionTypesResult";
    private static final String SESSION_TYPES = "SessionTypes";

    public static GetSessionTypesResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    protected String getListTag() {
        return SESSION_TYPES;
    }

    @Override
    protected GetSessionTypesResponse createResponseObject() {
        return new GetSessionTypesResponse();
    }

    protected ListXmlDataParser<SessionType> listParser() {
        return SessionTypeParser.getListParser();
    }

    @Override
    protected boolean parseDataTag(String tag, GetSessionTypesResponse response, XmlPullParser parser) throws Exception {
        boolean isTagHandled = false;
        // Any tag other than the list tag returns false and is not consumed.
        if (tag.equals(getListTag())) {
            List<SessionType> sessionTypes = listParser().parse(parser);
            response.setSessionTypes(sessionTypes);
            isTagHandled = true;
        }
        return isTagHandled;
    }
}
