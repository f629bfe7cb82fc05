/*
 * Overrides three hooks of GetServicesResponseParser: the base tag becomes
 * "FunctionDataXmlResult", the list tag becomes "Results", and the element parser becomes
 * ServiceForClientParser. Everything else is inherited.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Service;

/**
 * Parses the services for a client returned by a custom SQL request.
 */
public class GetServicesForClientResponseParser extends GetServicesResponseParser {

	private static final String BASE_TAG = "FunctionDataXmlResult";
	private static final String RESULTS = "Results";
	/**
	 * A separate shared instance from the parent's own.
	 */
	private static GetServicesForClientResponseParser instance = new GetServicesForClientResponseParser();
	
	public static GetServicesForClientResponseParser getParser() {
		return instance;
	}
	
	@Override
	protected ListXmlDataParser<Service> listParser() {
		return ServiceForClientParser.getListParser();
	}

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}


	@Override
	protected String getListTag() {
		return RESULTS;
	}
}
