/*
 * Reads the result of a function-data call and keeps only the first Row from its Results list as
 * the response's ClientFacebook. When that list yields no row, the response status is set to Fail.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClientFacebook;
import com.weldaza.fma.model.ClientFacebookIDResponse;

import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class ClientFacebookIDResponseParser extends
        BaseMindBodyResponseParser<ClientFacebookIDResponse> {

    private static final String BASE_TAG = "FunctionDataXmlResult";
    private static final String RESULTS = "Results";

    private static ClientFacebookIDResponseParser instance = new ClientFacebookIDResponseParser();

    public static ClientFacebookIDResponseParser getParser() {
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
    protected ClientFacebookIDResponse createResponseObject() {
        return new ClientFacebookIDResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName,
            ClientFacebookIDResponse mindBodyResponse,
            XmlPullParser parser) throws Exception {
        boolean processed = false;
        if (tagName.equals(RESULTS)) {
            // All rows are parsed, even though only the first is used.
            Iterator<ClientFacebook> list = ClientFacebookIDParser.getListParser().parse(parser)
                    .iterator();
            if (list.hasNext()) {
                mindBodyResponse.setClientFacebook(list.next());
            }

            // An empty Results list leaves the value null, so the status becomes Fail; with at
            // least one row the status is left as it was.
            if (mindBodyResponse.getClientFacebook() == null) {
                mindBodyResponse.setStatus("Fail");
            }

            // Any Results element counts as handled, even when it held no rows.
            processed = true;
        }
        return processed;
    }

}
