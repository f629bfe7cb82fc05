/*
 * Routes the Results element of a FunctionDataXmlResult response through the
 * SQLWaitlistEntriesParser list parser and stores the list on a new GetWaitlistEntriesResponse.
 * The tag and item parser are read through getListTag and listParser, so a subclass overriding
 * them changes what parseDataTag consumes.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.WaitlistEntry;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/*
 *  Parses the response of the GetWaitlistEntriesSQL query
 *  into a list of waitlist entries.
 */

public class GetWaitlistEntriesSQLResponseParser extends BaseMindBodyResponseParser<GetWaitlistEntriesResponse> {

    private static GetWaitlistEntriesSQLResponseParser instance = new GetWaitlistEntriesSQLResponseParser();

    /**
     * These are the same base and list tags as the other SQL-result parsers, so the item type
     * depends on which parser the caller chooses.
     */
    private static final String BASE_TAG = "FunctionDataXmlResult";
    private static final String RESULTS = "Results";

    public static GetWaitlistEntriesSQLResponseParser getParser() {
        return instance;
    }


    protected ListXmlDataParser<WaitlistEntry> listParser() {
        return SQLWaitlistEntriesParser.getListParser();
    }

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}

    protected String getListTag() {
        return RESULTS;
    }

    @Override
    protected GetWaitlistEntriesResponse createResponseObject() {
        return new GetWaitlistEntriesResponse();
    }

    @Override
    protected boolean parseDataTag(String tag, GetWaitlistEntriesResponse response, XmlPullParser parser) throws Exception {
        boolean isTagHandled = false;
        // Any other tag returns false without being read.
        if (tag.equals(getListTag())) {
            List<WaitlistEntry> waitlistEntries = listParser().parse(parser);
            response.setWaitlistEntries(waitlistEntries);
            isTagHandled = true;
        }
        return isTagHandled;
    }

}
