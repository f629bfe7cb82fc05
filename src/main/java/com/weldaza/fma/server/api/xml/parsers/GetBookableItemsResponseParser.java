/*
 * Gives the base response parser the GetBookableItemsResult tag, a fresh GetBookableItemsResponse,
 * and a handler for ScheduleItems. The handler reads that child as a list of ScheduleItem models
 * through ScheduleItemParser's list parser and stores it on the response.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetBookableItemsResponse;
import com.weldaza.fma.model.ScheduleItem;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parse a GetBookableItems XML API response into a GetBookableItems model object.
 */
public class GetBookableItemsResponseParser extends BaseMindBodyResponseParser<GetBookableItemsResponse> {

	private static final String SCHEDULE_ITEMS = "ScheduleItems";
	public static final String BASE_TAG = "GetBookableItemsResult";

	private static GetBookableItemsResponseParser instance = new GetBookableItemsResponseParser();

	public static GetBookableItemsResponseParser getParser() {
		return instance;
	}

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}

	@Override
	protected GetBookableItemsResponse createResponseObject() {
		return new GetBookableItemsResponse();
	}

	/**
	 * Only ScheduleItems is handled; any other tag returns false with the parser untouched.
	 */
	@Override
	protected boolean parseDataTag(String tag, GetBookableItemsResponse response, XmlPullParser parser) throws Exception {
		boolean processed = false;
		if (tag.equals(SCHEDULE_ITEMS)) {
			// The list is stored exactly as returned, with no filtering or trimming.
			List<ScheduleItem> scheduleItems = ScheduleItemParser.getListParser().parse(parser);
			response.setScheduleItems(scheduleItems);
			processed = true;
		}
		return processed;
	}

}
