/*
 * Keeps the first location settings row parsed from the "Results" element of a
 * "FunctionDataXmlResult" reply.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.model.LocationMBOSettings;

import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the location settings result of a custom SQL request.
 */
public class GetLocationMBOSettingsSQLResponseParser extends
		BaseMindBodyResponseParser<GetLocationMBOSettingsResponse> {

	private static final String BASE_TAG = "FunctionDataXmlResult";
	private static final String RESULTS = "Results";
	/**
	 * Single shared instance, created when the class loads.
	 */
	private static GetLocationMBOSettingsSQLResponseParser instance = new GetLocationMBOSettingsSQLResponseParser();
	
	
	public static GetLocationMBOSettingsSQLResponseParser getParser() {
		return instance;
	}

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}

	protected String getListTag() {
		return RESULTS;
	}

	@Override
	protected GetLocationMBOSettingsResponse createResponseObject() {
		return new GetLocationMBOSettingsResponse();
	}

	@Override
	protected boolean parseDataTag(String name, GetLocationMBOSettingsResponse mindBodyResponse,
			XmlPullParser parser) throws Exception {
		
		// Any tag name other than the list tag returns false and leaves the response untouched.
		boolean processed = false;
		if (name.equals(getListTag())) {
			// Every row is parsed, but only the first becomes the location settings. With two rows
			// the second is dropped, and with zero rows the setter never runs.
			Iterator<LocationMBOSettings> settings = LocationMBOSettingsParser.getListParser()
					.parse(parser).iterator();
			if (settings.hasNext()) {
				mindBodyResponse.setLocationSettings(settings.next());
			}
			processed = true;
		}
		return processed;
	}

}
