/*
 * Reads a ScheduleItem element into a ScheduleItem. The ID is taken as an integer and three
 * date-times through parseDate, while Staff, SessionType and Location children go to the shared
 * instances of StaffParser, SessionTypeParser and LocationParser. Each delegate starts on its
 * child's start tag, so the order is always: read the tag name, then hand the parser over without
 * advancing it.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ScheduleItem;

import org.xmlpull.v1.XmlPullParser;

/**
 * parses mindbody xml representing an schedule item   
 * 
 * 
 */
public class ScheduleItemParser extends BaseXmlDataParser<ScheduleItem> {

	private static final String TAG = ScheduleItemParser.class.getSimpleName();
	
	//
	// ScheduleItem XML tags
	// 
	private static final String	SCHEDULE_ITEM = "ScheduleItem";
	private static final String	ID = "ID";
	private static final String	STAFF = "Staff";
	private static final String	SESSION_TYPE = "SessionType";
	private static final String	START_DATETIME = "StartDateTime";	
	private static final String	END_DATETIME = "EndDateTime";
	private static final String	BOOKABLE_END_DATETIME = "BookableEndDateTime";
	private static final String	LOCATION = "Location";	
	
	

	private static ScheduleItemParser instance = new ScheduleItemParser();
	
	public static ScheduleItemParser getParser() {
		return instance;
	}
		
	public static ListXmlDataParser<ScheduleItem> getListParser() {
		return new ListXmlDataParser<ScheduleItem>(instance);
	}
	
	/**
	 * The parser must begin on a ScheduleItem start tag. A repeated child overwrites the earlier
	 * value, and unknown children are skipped.
	 */
	@Override
	public ScheduleItem parse(XmlPullParser parser) throws Exception {
		// require the schedule item start tag to be next in the parser
		parser.require(XmlPullParser.START_TAG, null, SCHEDULE_ITEM);
		
		ScheduleItem scheduleItem = new ScheduleItem();
		
		// go through each tag looking for data until we reach the close tag
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			
			String currentTag = parser.getName();
			
			if (currentTag.equals(ID)) {				
				scheduleItem.setId(parseInteger(safeNextText(parser)));
			} else if (currentTag.equals(STAFF)) {				
				// StaffParser and SessionTypeParser receive the parser on the Staff or SessionType
				// start tag. Each must return on that child's end tag for the next nextTag to
				// reach the following sibling.
				scheduleItem.setStaff(StaffParser.getParser().parse(parser));
			} else if (currentTag.equals(SESSION_TYPE)) {
				scheduleItem.setSessionType(SessionTypeParser.getParser().parse(parser));
			} else if (currentTag.equals(START_DATETIME)) {
				scheduleItem.setStartDateTime(parseDate(safeNextText(parser)));
			} else if (currentTag.equals(END_DATETIME)) {
				scheduleItem.setEndDateTime(parseDate(safeNextText(parser)));
			} else if (currentTag.equals(BOOKABLE_END_DATETIME)) {
				// BookableEndDateTime is parsed independently of EndDateTime, and nothing compares
				// the two.
				scheduleItem.setBookableEndDateTime(parseDate(safeNextText(parser)));
			} else if (currentTag.equals(LOCATION)) {
				scheduleItem.setLocation(LocationParser.getParser().parse(parser));
			} else {
				skipElement(parser);
			}
			
		}
		
		// Returns as soon as nextTag reports an end tag, leaving the parser positioned on it.
		return scheduleItem;
	}
}
