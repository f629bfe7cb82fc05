/*
 * Parses the "Locations" element of a "GetLocationsResult" reply into locations, removes entries
 * by ID, and stores the remaining list on the response.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.Location;

import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetLocationsResponseParser extends BaseMindBodyResponseParser<GetLocationsResponse> {

	public static final String BASE_TAG = "GetLocationsResult";

	// constants for parsing
	private static final String LOCATIONS = "Locations";

	private static GetLocationsResponseParser instance = new GetLocationsResponseParser();

	public static GetLocationsResponseParser getParser(){
		return instance;
	}

	@Override
	protected GetLocationsResponse createResponseObject() {
		return new GetLocationsResponse();
	}

	@Override
	protected boolean parseDataTag(String name, GetLocationsResponse mindBodyResponse,
			XmlPullParser parser) throws Exception {
		
		boolean processed = false;
		if(name.equals(LOCATIONS)){
			List<Location> locations = LocationParser.getListParser().parse(parser);

			// remove locations without an ID or with ID 98
			Iterator<Location> it = locations.iterator();
			while(it.hasNext()){
				Location location = it.next();
				// The null check comes first, so equals is never called on a missing ID. For IDs
				// null, 5 and 98, only the location with ID 5 survives.
				if(location.getId() == null || location.getId().equals(98))
					it.remove();
			}

			// The filtered list is stored even when it ends up empty.
			mindBodyResponse.setLocations(locations);
			processed = true;
		}

		return processed;
	}

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}
}
