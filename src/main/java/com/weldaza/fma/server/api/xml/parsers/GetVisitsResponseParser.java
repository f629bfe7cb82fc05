/*
 * Reads a GetClientVisitsResult response by parsing the Visits element with the VisitParser list
 * parser. It stores the visits on a new GetVisitsResponse after removing duplicates.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.Visit;

import java.util.HashSet;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetVisitsResponseParser extends BaseMindBodyResponseParser<GetVisitsResponse> {
    public static final String BASE_TAG = "GetClientVisitsResult";
    private static final String VISITS = "Visits";
    private static GetVisitsResponseParser instance = new GetVisitsResponseParser();

    public static GetVisitsResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected GetVisitsResponse createResponseObject() {
        return new GetVisitsResponse();
    }


    @Override
    protected boolean parseDataTag(String tag, GetVisitsResponse response, XmlPullParser parser) throws Exception {
        boolean handled = false;
        if(tag.equals(VISITS)) {
            List<Visit> visits = VisitParser.getListParser().parse(parser);
            // A HashSet collapses duplicates, so Visit's equals and hashCode decide what counts as
            // the same visit, and the list is refilled in the set's iteration order: parsed [A, B,
            // A] with equal A entries becomes two elements in no guaranteed order.
            HashSet<Visit> set = new HashSet<>(visits);
            visits.clear();
            visits.addAll(set);
            response.setVisits(visits);
            handled = true;
        } 
        return handled;
    }
}
