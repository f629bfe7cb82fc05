/*
 * Parses the ValidateLoginResult response. Common response handling is left to the base parser,
 * while this class claims two children: GUID, kept as text, and Client, parsed by the shared
 * ClientParser.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ValidateLoginResponse;

import org.xmlpull.v1.XmlPullParser;

public class ValidateLoginResponseParser extends BaseMindBodyResponseParser<ValidateLoginResponse> {

	/**
	 * Public so callers can locate the result element by name.
	 */
	public static final String BASE_TAG = "ValidateLoginResult";
	
	private static ValidateLoginResponseParser instance = new ValidateLoginResponseParser();
	
	public static ValidateLoginResponseParser getParser() {
		return instance;
	}
	
	private static final String GUID = "GUID";
	private static final String CLIENT = "Client";
	
	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}

	@Override
	protected ValidateLoginResponse createResponseObject() {
		return new ValidateLoginResponse();
	}

	@Override
	protected boolean parseDataTag(String name, ValidateLoginResponse result, XmlPullParser parser) throws Exception {
		boolean match = false;
		
		if (name.equals(GUID)) {
			match = true;
			result.setGuid( safeNextText(parser) );
		} else if (name.equals(CLIENT)) {
			match = true;
			result.setClient( ClientParser.getParser().parse(parser) );
		}
		
		return match;
	}

}
