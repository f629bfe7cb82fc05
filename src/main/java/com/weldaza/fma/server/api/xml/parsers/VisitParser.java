/*
 * Builds one Visit from a Visit element. Scalar children are converted by type: the id as a long,
 * the class and appointment ids as integers, the flags as booleans, and the start and end times
 * through parseDate. Client, Staff and Location subtrees go to their own shared parsers. Unknown
 * children are skipped, and the parser ends on the Visit end tag. getListParser lets
 * UpdateClientVisitsResponseParser read a Visits list.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Visit;

import org.xmlpull.v1.XmlPullParser;

public class VisitParser extends BaseXmlDataParser<Visit> {

	private static VisitParser instance = new VisitParser();
	
	public static VisitParser getParser() {
		return instance;
	}
	
	public static ListXmlDataParser<Visit> getListParser() {
		return new ListXmlDataParser<Visit>(instance);
	}
	
	private static final String VISIT = "Visit";
	
	private static final String ID = "ID";
	private static final String CLASS_ID = "ClassID";
	private static final String APPOINTMENT_ID = "AppointmentID";
	private static final String WEB_SIGNUP = "WebSignup";
	private static final String SIGNED_IN = "SignedIn";
	private static final String MAKE_UP = "MakeUp";
	private static final String LATE_CANCELLED = "LateCancelled";
	private static final String NAME = "Name";
	private static final String START_TIME = "StartDateTime";
	private static final String END_TIME = "EndDateTime";

	private static final String STAFF = "Staff";
	private static final String LOCATION = "Location";
	
	private static final String CLIENT = "Client";
	
	@Override
	public Visit parse(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, null, VISIT);
		
		Visit visit = new Visit();
		
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			
			if (name.equals(ID)) { 
				// The visit id is a long, while ClassID and AppointmentID below are parsed as
				// integers.
				visit.setId( parseLong(safeNextText(parser)) );
			} else if (name.equals(CLASS_ID)) { 
				visit.setClassID( parseInteger(safeNextText(parser)) );
			} else if (name.equals(APPOINTMENT_ID)) { 
				visit.setAppointmentID( parseInteger(safeNextText(parser)) );
			} else if (name.equals(CLIENT)) {
				// ClientParser's parse must consume the whole Client subtree and stop on its end
				// tag so this loop stays aligned.
				visit.setClient( ClientParser.getParser().parse(parser) );
			} else if (name.equals(WEB_SIGNUP)) { 
				visit.setWebSignup( parseBoolean(safeNextText(parser)) );
			} else if (name.equals(SIGNED_IN)) { 
				visit.setSignedIn( parseBoolean(safeNextText(parser)) );
			} else if (name.equals(MAKE_UP)) { 
				visit.setMakeUp( parseBoolean(safeNextText(parser)) );
			} else if (name.equals(LATE_CANCELLED)) { 
				visit.setLateCancelled( parseBoolean(safeNextText(parser)) );
			} else if (name.equals(NAME)) { 
				visit.setName( safeNextText(parser) );
			} else if (name.equals(START_TIME)) { 
				// Both the start and end times go through the same parseDate conversion.
				visit.setStartDateTime( parseDate(safeNextText(parser)) );
			} else if (name.equals(END_TIME)) { 
				visit.setEndDateTime( parseDate(safeNextText(parser)) );
			} else if (name.equals(STAFF)) {
				// StaffParser requires the cursor on a Staff start tag, which this branch
				// guarantees because the name has already matched.
				visit.setStaff( StaffParser.getParser().parse(parser) );
			} else if (name.equals(LOCATION)) {
				visit.setLocation( LocationParser.getParser().parse(parser) );
			} else {
				// Unrecognised children are skipped with all of their content.
				skipElement(parser);
			}

		}
		// Confirms parsing ended on this Visit's closing tag.
		parser.require(XmlPullParser.END_TAG, null, VISIT);
		
		return visit;
	}

}
