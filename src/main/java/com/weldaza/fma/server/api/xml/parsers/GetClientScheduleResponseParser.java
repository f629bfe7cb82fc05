package com.weldaza.fma.server.api.xml.parsers;

/**
 * This parser is the same as the GetVisitsResponseParser, except for the
 * base tag.
 */
public class GetClientScheduleResponseParser extends GetVisitsResponseParser {

	public static final String BASE_TAG = "GetClientScheduleResult";
	private static GetClientScheduleResponseParser instance = new GetClientScheduleResponseParser();
	
	public static GetClientScheduleResponseParser getParser() {
		return instance;
	}
	
	/**
	 * Only the root element differs; all data tag handling is inherited from
	 * GetVisitsResponseParser.
	 */
	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}
}
