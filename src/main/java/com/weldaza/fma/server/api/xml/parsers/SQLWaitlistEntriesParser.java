/*
 * Builds a WaitlistEntry from each Row element of a data-set result. It matches child tags one by
 * one and turns ids and counts into numbers, class and schedule times into dates, and Confirmed
 * into a boolean. Only a list parser is exposed, wrapping the single shared instance. Parsing must
 * begin and end on the Row tag so the enclosing list reader can move on to the next row.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.WaitlistEntry;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parser for wait list entries returned from a get dataset request 
 * 
 */
public class SQLWaitlistEntriesParser extends BaseXmlDataParser<WaitlistEntry> {
	
	//
	// WaitlistEntry XML tags
	// 
	private static final String ROW = "Row";
	private static final String ID = "ID";
	private static final String POSITION = "Position";
	private static final String CLASS_ID = "ClassID";
	private static final String CLIENT_ID = "ClientID";
	private static final String RSSID = "RSSID";
	private static final String FIRST_NAME = "FirstName";
	private static final String LAST_NAME = "LastName";
	private static final String CLASS_SCHEDULE_ID = "ClassScheduleID";
	private static final String CLASS_DESCRIPTION_ID = "ClassDescriptionID";
	private static final String CLASS_NAME = "ClassName";
	private static final String CLASS_DESCRIPTION = "ClassDescription";
	private static final String SESSION_TYPE_ID = "SessionTypeID";
	private static final String CLASS_DATE = "ClassDate";
	private static final String START_TIME = "StartTime";
	private static final String END_TIME = "EndTime";
	private static final String START_DATE_TIME = "StartDateTime";
	private static final String END_DATE_TIME = "EndDateTime";
	private static final String TRAINER_ID = "TrainerID";
	private static final String TR_FIRST_NAME = "TrFirstName";
	private static final String TR_LAST_NAME = "TrLastName";
	private static final String BIO = "Bio";
	private static final String ENROLLMENT_DATE_FORWARD = "EnrollmentDateForward";
	private static final String REQUEST_DATE_TIME = "RequestDateTime";
	private static final String WEB = "Web";
	private static final String LOCATION_ID = "LocationID";
	private static final String LOCATION_NAME = "LocationName";
	
	private static final String CONFIRMED = "Confirmed";

	/**
	 * Reachable only through getListParser, because this class has no single-item getParser.
	 */
	private static SQLWaitlistEntriesParser instance = new SQLWaitlistEntriesParser();
	
	public static ListXmlDataParser<WaitlistEntry> getListParser() {
		return new ListXmlDataParser<WaitlistEntry>(instance);
	}
	
	/**
	 * Each record in the data set is a Row element, and both require checks in parse use this
	 * name.
	 */
	protected String startTag() {
		return ROW;
	}
	
	/**
	 * The parser must be on a Row start tag. Each branch must leave it on the child's end tag for
	 * nextTag to move on. A tag seen twice overwrites the earlier value, and absent tags leave the
	 * defaults of new WaitlistEntry().
	 */
	@Override
	public WaitlistEntry parse(XmlPullParser parser) throws Exception {
		// require the row start tag to be next in the parser
		parser.require(XmlPullParser.START_TAG, null, startTag());
		
		WaitlistEntry waitlistEntry = new WaitlistEntry();
		
		// go through each tag looking for data until we reach the close tag
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			
			String currentTag = parser.getName();
			
			if (currentTag.equals(ID)) {
				// ID is read as a long, while Position, ClassID and the other ids below are ints,
				// so only ID accepts values past the int range.
				waitlistEntry.setID(parseLong(safeNextText(parser)));								
			} else if (currentTag.equals(POSITION)) {
				waitlistEntry.setPosition(parseInteger(safeNextText(parser)));
			} else if (currentTag.equals(CLASS_ID)) {
				waitlistEntry.setClassID(parseInteger(safeNextText(parser)));
			} else if (currentTag.equals(CLIENT_ID)) {
				// ClientID and RSSID stay as raw text instead of numbers, so a non-numeric client
				// id is kept exactly as received.
				waitlistEntry.setClientID(safeNextText(parser));
			} else if (currentTag.equals(RSSID)) {
				waitlistEntry.setRSSID(safeNextText(parser));
			} else if (currentTag.equals(FIRST_NAME)) {
				waitlistEntry.setFirstName(safeNextText(parser));
			} else if (currentTag.equals(LAST_NAME)) {
				waitlistEntry.setLastName(safeNextText(parser));
			} else if (currentTag.equals(CLASS_SCHEDULE_ID)) {
				waitlistEntry.setClassScheduleID(parseInteger(safeNextText(parser)));
			} else if (currentTag.equals(CLASS_DESCRIPTION_ID)) {
				waitlistEntry.setClassDescriptionID(parseInteger(safeNextText(parser)));
			} else if (currentTag.equals(CLASS_NAME)) {
				waitlistEntry.setClassName(safeNextText(parser));
			} else if (currentTag.equals(CLASS_DESCRIPTION)) {
				waitlistEntry.setClassDescription(safeNextText(parser));
			} else if (currentTag.equals(SESSION_TYPE_ID)) {
				waitlistEntry.setSessionTypeID(parseInteger(safeNextText(parser)));
			} else if (currentTag.equals(CLASS_DATE)) {
				// ClassDate, StartTime, EndTime and the two DateTime fields all use the same
				// single-argument parseDate with no pattern, unlike MBOPromoParser's CloseDate, so
				// they depend on that method's default format.
				waitlistEntry.setClassDate(parseDate(safeNextText(parser)));
			} else if (currentTag.equals(START_TIME)) {
				waitlistEntry.setStartTime(parseDate(safeNextText(parser)));
			} else if (currentTag.equals(END_TIME)) {
				waitlistEntry.setEndTime(parseDate(safeNextText(parser)));
			} else if (currentTag.equals(START_DATE_TIME)) {
				waitlistEntry.setStartDateTime(parseDate(safeNextText(parser)));
			} else if (currentTag.equals(END_DATE_TIME)) {
				waitlistEntry.setEndDateTime(parseDate(safeNextText(parser)));
			} else if (currentTag.equals(TRAINER_ID)) {
				waitlistEntry.setTrainerID(parseInteger(safeNextText(parser)));
			} else if (currentTag.equals(TR_FIRST_NAME)) {
				waitlistEntry.setTrFirstName(safeNextText(parser));
			} else if (currentTag.equals(TR_LAST_NAME)) {
				waitlistEntry.setTrLastName(safeNextText(parser));
			} else if (currentTag.equals(BIO)) {
				waitlistEntry.setBio(safeNextText(parser));
			} else if (currentTag.equals(ENROLLMENT_DATE_FORWARD)) {
				waitlistEntry.setEnrollmentDateForward(parseDate(safeNextText(parser)));
			} else if (currentTag.equals(REQUEST_DATE_TIME)) {
				// RequestDateTime is stored as a string and does not pass through parseDate like
				// the other date fields.
				waitlistEntry.setRequestDateTime(safeNextText(parser));
			} else if (currentTag.equals(WEB)) {
				// Web is also kept as text and is not converted to a boolean.
				waitlistEntry.setWeb(safeNextText(parser));
			} else if (currentTag.equals(LOCATION_ID)) {
				waitlistEntry.setLocationID(parseInteger(safeNextText(parser)));
			} else if (currentTag.equals(LOCATION_NAME)) {
				waitlistEntry.setLocationName(safeNextText(parser));
			} else if (currentTag.equals(CONFIRMED)) {
				// Confirmed is declared apart from the other tag constants but is handled the same
				// way, through parseBoolean.
				waitlistEntry.setConfirmed(parseBoolean(safeNextText(parser)));
			} else {
				// Tags outside this list are skipped whole, so extra columns in the data set do
				// not break parsing.
				skipElement(parser);
			}
			
		}
		
		// Checks that the loop stopped on this row's own end tag, leaving the parser ready for the
		// next Row.
		parser.require(XmlPullParser.END_TAG, null, startTag());
		
		return waitlistEntry;
	} 

}
