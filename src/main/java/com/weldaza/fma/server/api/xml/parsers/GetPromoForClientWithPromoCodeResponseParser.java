/*
 * Stores every promo parsed from the "Results" element of a "FunctionDataXmlResult" reply on the
 * response, with no filtering or reordering.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetPromoForClientWithPromoCodeResponse;
import com.weldaza.fma.model.MBOPromo;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the promo result of a custom SQL request.
 */
public class GetPromoForClientWithPromoCodeResponseParser extends
		BaseMindBodyResponseParser<GetPromoForClientWithPromoCodeResponse> {

	private static final String BASE_TAG = "FunctionDataXmlResult";
	private static final String RESULTS = "Results";
	/**
	 * Shared instance returned by getParser. The class declares no instance fields of its own.
	 */
	private static GetPromoForClientWithPromoCodeResponseParser instance = new GetPromoForClientWithPromoCodeResponseParser();
	
	
	public static GetPromoForClientWithPromoCodeResponseParser getParser() {
		return instance;
	}

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}

	/**
	 * parseDataTag compares tag names against this method, so a subclass can point it at another
	 * element.
	 */
	protected String getListTag() {
		return RESULTS;
	}

	@Override
	protected GetPromoForClientWithPromoCodeResponse createResponseObject() {
		return new GetPromoForClientWithPromoCodeResponse();
	}

	@Override
	protected boolean parseDataTag(String name, GetPromoForClientWithPromoCodeResponse mindBodyResponse,
			XmlPullParser parser) throws Exception {
		
		boolean processed = false;
		if (name.equals(getListTag())) {
			// The liability info and location settings parsers keep only the first row, but here
			// the whole parsed list goes to the setter.
			List<MBOPromo> promos = MBOPromoParser.getListParser()
					.parse(parser);
			mindBodyResponse.setPromos(promos);
			processed = true;
		}
		return processed;
	}

}
