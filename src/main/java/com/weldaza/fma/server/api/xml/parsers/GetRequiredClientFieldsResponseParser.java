/*
 * Reads the "RequiredClientFields" element under "GetRequiredClientFieldsResult" as a list of
 * "string" child values and stores it as the required client fields.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetRequiredClientFieldsResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetRequiredClientFieldsResponseParser extends
		BaseMindBodyResponseParser<GetRequiredClientFieldsResponse> {

	private static final String STRING = "string";
	private static final String BASE_TAG = "GetRequiredClientFieldsResult";
	// constants for parsing
	private static final String REQUIRED_CLIENT_FIELDS = "RequiredClientFields";
	/**
	 * One shared instance backs every getParser call.
	 */
	private static GetRequiredClientFieldsResponseParser instance = new GetRequiredClientFieldsResponseParser();
	
	public static GetRequiredClientFieldsResponseParser getParser() {
		return instance;
	}
	
	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}
	
	@Override
	protected boolean parseDataTag(String name, GetRequiredClientFieldsResponse mindBodyResponse, XmlPullParser parser) throws Exception {
		boolean processData = false;
		
		if (name.equals(REQUIRED_CLIENT_FIELDS)){
			// The flag is set before parsing. If parseStringList throws, the exception propagates
			// and the flag is never returned.
			processData = true;
			
			mindBodyResponse.setRequiredClientFields(parseStringList(parser, STRING));
		}
		
		return processData;
	}
	
	@Override
	protected GetRequiredClientFieldsResponse createResponseObject() {
		return new GetRequiredClientFieldsResponse();
	}
}
