/*
 * Parses the UpdateClientVisitsResult response. Common response handling is left to the base
 * parser, and only a Visits child is claimed, which is read as a list of Visit objects through
 * VisitParser.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.UpdateClientVisitsResponse;

import org.xmlpull.v1.XmlPullParser;

public class UpdateClientVisitsResponseParser extends BaseMindBodyResponseParser<UpdateClientVisitsResponse> {

	/**
	 * Public so callers can locate this result element in the reply.
	 */
	public static final String BASE_TAG = "UpdateClientVisitsResult";
	
	private static UpdateClientVisitsResponseParser instance = new UpdateClientVisitsResponseParser();
	
	public static UpdateClientVisitsResponseParser getParser() {
		return instance;
	}
	
	private static final String VISITS = "Visits";	

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}

	@Override
	protected UpdateClientVisitsResponse createResponseObject() {
		return new UpdateClientVisitsResponse();
	}

	@Override
	protected boolean parseDataTag(String name, UpdateClientVisitsResponse result, XmlPullParser parser) throws Exception {
		boolean match = false;
		
		if (name.equals(VISITS)) {
			match = true;
			result.setVisits( VisitParser.getListParser().parse(parser) );
		}
		
		return match;
	}

}
