/*
 * Parses the "Results" element of a "FunctionDataXmlResult" reply into the clients whose names
 * matched, and stores them on the response.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetClientsMatchingNamesResponse;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class GetClientsMatchingNamesResponseParser extends BaseMindBodyResponseParser<GetClientsMatchingNamesResponse> {

	private static final String BASE_TAG = "FunctionDataXmlResult";
	private static final String RESULTS = "Results";
	private static GetClientsMatchingNamesResponseParser instance = new GetClientsMatchingNamesResponseParser();
	
	public static GetClientsMatchingNamesResponseParser getParser(){
		return instance;
	}

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}

	/**
	 * parseDataTag compares tag names against this method rather than the constant, so a subclass
	 * can point it at another element.
	 */
	protected String getListTag() {
		return RESULTS;
	}

	@Override
	protected GetClientsMatchingNamesResponse createResponseObject() {
		return new GetClientsMatchingNamesResponse();
	}
	
	@Override
	protected boolean parseDataTag(String name, GetClientsMatchingNamesResponse mindBodyResponse,
			XmlPullParser parser) throws Exception {
		boolean isParsed = false;
		if (name.equals(getListTag())) {
			// The parsed list is copied into a new ArrayList, so the response holds its own list
			// whatever kind of list the element parser returned.
			mindBodyResponse.setClients(new ArrayList<>(ClientsMatchingParser.getListParser().parse(parser)));
			isParsed = true;
		}
		
		return isParsed;
	}

}
