/*
 * Turns one Location element from a pull-parser stream into a Location object by reading each
 * known child element's text and converting it to an integer, boolean, double or string before
 * storing it. One shared instance serves every caller, and lists are handled by wrapping that
 * instance in a ListXmlDataParser. SaleParser and ScheduleItemParser hand nested Location elements
 * to this parser, so it must finish on the closing Location tag for their loops to carry on.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Location;

import org.xmlpull.v1.XmlPullParser;

public class LocationParser extends BaseXmlDataParser<Location> {
	
	//
	// Location XML tags
	// 
	private static final String LOCATION = "Location";
	private static final String ID = "ID";
	private static final String SITE_ID = "SiteID";
	private static final String BUSINESS_DESCRIPTION = "BusinessDescription";
	private static final String FACILITY_SQUARE_FEET = "FacilitySquareFeet";
	private static final String TREATMENT_ROOMS = "TreatmentRooms";
	private static final String HAS_CLASSES = "HasClasses";
	private static final String NAME = "Name";
	private static final String ADDRESS = "Address";
	private static final String ADDRESS2 = "Address2";
	private static final String PHONE = "Phone";
	private static final String CITY = "City";
	private static final String STATE_PROV_CODE = "StateProvCode";
	private static final String POSTAL_CODE = "PostalCode";
	private static final String LATITUDE = "Latitude";
	private static final String LONGITUDE = "Longitude";
	private static final String DESCRIPTION = "Description";	

	/**
	 * Created once when the class loads and returned by both factory methods; the parse method
	 * shown here keeps its progress only in locals and in the XmlPullParser passed in.
	 */
	private static LocationParser instance = new LocationParser();
	
	public static LocationParser getParser() {
		return instance;
	}
	
	/**
	 * Each call builds a new list wrapper, but every wrapper delegates to the same shared
	 * instance.
	 */
	public static ListXmlDataParser<Location> getListParser() {
		return new ListXmlDataParser<Location>(instance);
	}
	
	/**
	 * Both require checks in parse use this element name, so a subclass can override it to read
	 * the same fields from a differently named element.
	 */
	protected String startTag() {
		return LOCATION;
	}
	
	/**
	 * The parser must already sit on a Location start tag, or require throws. The loop ends when
	 * nextTag returns an end tag, and every branch must leave the parser on its child's end tag so
	 * the next nextTag moves to the following sibling. A tag that appears twice overwrites the
	 * earlier value, and a missing tag leaves whatever new Location() set.
	 */
	@Override
	public Location parse(XmlPullParser parser) throws Exception {
		// require the location start tag to be next in the parser
		parser.require(XmlPullParser.START_TAG, null, startTag());
		
		Location location = new Location();
		
		// go through each tag looking for data until we reach the close tag
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			
			String currentTag = parser.getName();
			
			// Tag names are compared exactly and case-sensitively, so a tag spelled "id" falls
			// through to skipElement.
			if (currentTag.equals(ID)) {
				location.setId(parseInteger(safeNextText(parser)));
			} else if (currentTag.equals(SITE_ID)) {				
				location.setSiteId(parseInteger(safeNextText(parser)));
			} else if (currentTag.equals(BUSINESS_DESCRIPTION)) {
				location.setBusinessDescription(safeNextText(parser));
			} else if (currentTag.equals(FACILITY_SQUARE_FEET)) {				
				location.setFacilitySquareFeet(parseInteger(safeNextText(parser)));
			} else if (currentTag.equals(TREATMENT_ROOMS)) {
				location.setTreatmentRooms(parseInteger(safeNextText(parser)));
			} else if (currentTag.equals(HAS_CLASSES)) {
				location.setHasClasses(parseBoolean(safeNextText(parser)));
			} else if (currentTag.equals(NAME)) {
				location.setName(safeNextText(parser));
			} else if (currentTag.equals(ADDRESS)) {
				location.setAddress(safeNextText(parser));
			} else if (currentTag.equals(ADDRESS2)) {
				location.setAddress2(safeNextText(parser));
			} else if (currentTag.equals(PHONE)) {
				location.setPhone(safeNextText(parser));
			} else if (currentTag.equals(CITY)) {
				location.setCity(safeNextText(parser));
			} else if (currentTag.equals(STATE_PROV_CODE)) {
				location.setStateProvCode(safeNextText(parser));
			} else if (currentTag.equals(POSTAL_CODE)) {
				location.setPostalCode(safeNextText(parser));
			} else if (currentTag.equals(LATITUDE)) {
				// Latitude and Longitude go through parseDouble, unlike the whole-number counts
				// above.
				location.setLatitude(parseDouble(safeNextText(parser)));
			} else if (currentTag.equals(LONGITUDE)) {
				location.setLongitude(parseDouble(safeNextText(parser)));
			} else if (currentTag.equals(DESCRIPTION)) {
				location.setDescription(safeNextText(parser));
			} else {
				// Unrecognised children are passed over here, which lets the loop resume at the
				// next sibling instead of failing.
				skipElement(parser);
			}
			
		}
		
		// Confirms that the loop stopped on this element's own end tag, and leaves the parser
		// there for the caller.
		parser.require(XmlPullParser.END_TAG, null, startTag());
		
		return location;
	} 

}
