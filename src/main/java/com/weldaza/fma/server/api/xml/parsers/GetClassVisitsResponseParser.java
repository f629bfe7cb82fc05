/*
 * Fills a GetClassVisitsResponse from a GetClassVisitsResult response by handing its single Class
 * child to ClassDataParser and storing the result as the response's class data.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetClassVisitsResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetClassVisitsResponseParser extends BaseMindBodyResponseParser<GetClassVisitsResponse> {

	private static final String CLASS = "Class";
	public static final String BASE_TAG = "GetClassVisitsResult";

	private static GetClassVisitsResponseParser instance = new GetClassVisitsResponseParser();

	public static GetClassVisitsResponseParser getParser() {
		return instance;
	}

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}

	@Override
	protected GetClassVisitsResponse createResponseObject() {
		return new GetClassVisitsResponse();
	}

	/**
	 * Reports true only for Class; any other child tag returns false, with the parser left where
	 * it was.
	 */
	@Override
	protected boolean parseDataTag(String tag, GetClassVisitsResponse response, XmlPullParser parser) throws Exception {
		boolean processed = false;
		if (tag.equals(CLASS)) {
			response.setClassData(ClassDataParser.getParser().parse(parser));
			processed = true;
		}
		return processed;
	}

}
