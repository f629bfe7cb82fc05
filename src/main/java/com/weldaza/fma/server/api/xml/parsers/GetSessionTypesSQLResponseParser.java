/*
 * Reuses the session-type response handling for a FunctionDataXmlResult response, reading its
 * Results element with SQLSessionTypeParser. Only the base tag, list tag and item parser change,
 * while parseDataTag and the response object are inherited.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.SessionType;

public class GetSessionTypesSQLResponseParser extends GetSessionTypesResponseParser {

    private static GetSessionTypesSQLResponseParser instance = new GetSessionTypesSQLResponseParser();
    private static final String BASE_TAG = "FunctionDataXmlResult";
    private static final String RESULTS = "Results";

    public static GetSessionTypesSQLResponseParser getParser() {
        return instance;
    }

    @Override
    protected ListXmlDataParser<SessionType> listParser() {
        return SQLSessionTypeParser.getListParser();
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected String getListTag() {
        return RESULTS;
    }
}
