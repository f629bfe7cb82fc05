/*
 * Reads the "ReferralTypes" element under "GetClientReferralTypesResult" as a list of "string"
 * child values and stores it as the client referral types.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetClientReferralTypesResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetClientReferralTypesResponseParser extends
		BaseMindBodyResponseParser<GetClientReferralTypesResponse> {

	private static final String STRING = "string";
	private static final String BASE_TAG = "GetClientReferralTypesResult";
	// constants for parsing
	private static final String REFERRAL_TYPES = "ReferralTypes";
	/**
	 * One shared instance serves every getParser call.
	 */
	private static GetClientReferralTypesResponseParser instance = new GetClientReferralTypesResponseParser();
	
	public static GetClientReferralTypesResponseParser getParser() {
		return instance;
	}
	
	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}
	
	@Override
	protected boolean parseDataTag(String name, GetClientReferralTypesResponse mindBodyResponse, XmlPullParser parser) throws Exception {
		boolean processData = false;
		
		if (name.equals(REFERRAL_TYPES)){
			processData = true;
			
			// Each "string" child becomes one entry. Any other element name is not handled here,
			// and the method returns false.
			mindBodyResponse.setClientReferralTypes(parseStringList(parser, STRING));
		}
		
		return processData;
	}
	
	@Override
	protected GetClientReferralTypesResponse createResponseObject() {
		return new GetClientReferralTypesResponse();
	}
}
