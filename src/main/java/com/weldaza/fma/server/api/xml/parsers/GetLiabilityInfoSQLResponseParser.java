/*
 * Keeps the first liability info row parsed from the "Results" element of a
 * "FunctionDataXmlResult" reply.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetLiabilityInfoResponse;
import com.weldaza.fma.model.LiabilityInfo;

import org.xmlpull.v1.XmlPullParser;

import java.util.Iterator;

/**
 * Parses the liability info result of a custom SQL request.
 */
public class GetLiabilityInfoSQLResponseParser extends
		BaseMindBodyResponseParser<GetLiabilityInfoResponse> {

	private static final String BASE_TAG = "FunctionDataXmlResult";
	private static final String RESULTS = "Results";
	private static GetLiabilityInfoSQLResponseParser instance = new GetLiabilityInfoSQLResponseParser();
	
	
	public static GetLiabilityInfoSQLResponseParser getParser() {
		return instance;
	}

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}

	/**
	 * parseDataTag matches against this method rather than the constant directly, so the tag can
	 * be changed by overriding it.
	 */
	protected String getListTag() {
		return RESULTS;
	}

	@Override
	protected GetLiabilityInfoResponse createResponseObject() {
		return new GetLiabilityInfoResponse();
	}

	@Override
	protected boolean parseDataTag(String name, GetLiabilityInfoResponse mindBodyResponse,
			XmlPullParser parser) throws Exception {
		boolean processed = false;
		if (name.equals(getListTag())) {
			// Only the iterator's first element is read, and any further rows are parsed but
			// discarded. An empty result leaves the liability info unset while still returning
			// true.
			Iterator<? extends LiabilityInfo> results = LiabilityInfoParser.getListParser().parse(parser).iterator();
			if (results.hasNext()) {
				mindBodyResponse.setLiabilityInfo(results.next());
			}
			processed = true;
		}
		return processed;
	}

}
