/*
 * Turns a GetActiveSessionTimes response into its model by giving the base response parser three
 * things. These are the result tag, an empty response object, and a handler that reads the Times
 * child as a list of Time models through TimeParser's list parser.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetActiveSessionTimesResponse;
import com.weldaza.fma.model.Time;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * A parser for GetActiveSessionTimes
 */
public class GetActiveSessionTimesResponseParser extends BaseMindBodyResponseParser<GetActiveSessionTimesResponse> {

	private static final String TIMES = "Times";
	public static final String BASE_TAG = "GetActiveSessionTimesResult";
	
	private static GetActiveSessionTimesResponseParser instance = new GetActiveSessionTimesResponseParser();

	public static GetActiveSessionTimesResponseParser getParser() {
		return instance;
	}

	@Override
	protected GetActiveSessionTimesResponse createResponseObject() {
		return new GetActiveSessionTimesResponse();
	}

	/**
	 * Reports true only when the tag is Times; other tags return false and leave the parser where
	 * it was.
	 */
	@Override
	protected boolean parseDataTag(String tag, GetActiveSessionTimesResponse response, XmlPullParser parser) throws Exception {
		boolean processed = false;
		if (tag.equals(TIMES)) {
			List<Time> times = TimeParser.getListParser().parse(parser);
			response.setTimes(times);
			processed = true;
		}
		return processed;
	}
	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}


}
