/*
 * Fills a GetClassResponse with one class by having ClassDataParser read a single Class child
 * under GetClassesResult. That is the same result tag GetClassesResponseParser names; the two
 * differ in reading one Class element instead of a Classes list.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetClassResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetClassResponseParser extends BaseMindBodyResponseParser<GetClassResponse> {

	private static final String CLASS = "Class";
	public static final String BASE_TAG = "GetClassesResult";

	private static GetClassResponseParser instance = new GetClassResponseParser();

	public static GetClassResponseParser getParser() {
		return instance;
	}

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}
	
	@Override
	protected GetClassResponse createResponseObject() {
		return new GetClassResponse();
	}

	/**
	 * Returns true only for Class; any other tag gives false.
	 */
	@Override
	protected boolean parseDataTag(String tag, GetClassResponse response, XmlPullParser parser) throws Exception {
		boolean processed = false;
		if (tag.equals(CLASS)) {
			response.setClassData(ClassDataParser.getParser().parse(parser));
			processed = true;
		}
		return processed;
	}

}
