/*
 * Plugs into the response base class by naming the result element, creating an empty
 * GetAcceptedCardTypeResponse and handling one data child, CardTypes, whose string children become
 * the list of card names.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetAcceptedCardTypeResponse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parse a GetAcceptedCardType XML API response into a GetAcceptedCardType model object.
 *
 */
public class GetAcceptedCardTypeResponseParser extends BaseMindBodyResponseParser<GetAcceptedCardTypeResponse> {

	private static final String CARD_TYPES = "CardTypes";
	private static final String STRING = "string";

	public static final String BASE_TAG = "GetAcceptedCardTypeResult";

	private static GetAcceptedCardTypeResponseParser instance = new GetAcceptedCardTypeResponseParser();

	public static GetAcceptedCardTypeResponseParser getParser() {
		return instance;
	}

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}

	@Override
	protected GetAcceptedCardTypeResponse createResponseObject() {
		return new GetAcceptedCardTypeResponse();
	}

	/**
	 * Returns true only for CardTypes; for any other tag it returns false without touching the
	 * parser.
	 */
	@Override
	protected boolean parseDataTag(String tag, GetAcceptedCardTypeResponse response, XmlPullParser parser) throws Exception {
		boolean processed = false;
		if (tag.equals(CARD_TYPES)) {
			// Each <string> child under CardTypes becomes one list entry.
			List<String> creditCards = parseStringList(parser, STRING);
			response.setCards(creditCards);
			processed = true;
		}
		return processed;
	}

}
