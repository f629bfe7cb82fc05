/*
 * Response parser for replies that carry only the common response fields. The caller supplies the
 * base tag name at construction time, and no data child is recognised as its own.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;

import org.xmlpull.v1.XmlPullParser;

public class SimpleReponseParser extends BaseMindBodyResponseParser<BaseMindBodyResponse> {

	private String baseTag;
	
	/**
	 * Stores the caller-chosen root tag that getBaseTag reports.
	 */
	public SimpleReponseParser(String baseTag) {
		super();
		this.baseTag = baseTag;
	}

	@Override
	protected BaseMindBodyResponse createResponseObject() {
		return new BaseMindBodyResponse();
	}

	@Override
	public String getBaseTag() {
		return baseTag;
	}

	@Override
	protected boolean parseDataTag(String tagName, BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return false;
	}

}
