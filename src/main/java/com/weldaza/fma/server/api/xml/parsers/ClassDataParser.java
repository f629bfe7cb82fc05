/*
 * Reads one Class element from a pull parser into a ClassData object. parse first checks that the
 * parser sits on the opening tag and then walks each direct child. The base class helpers convert
 * plain values from text to integers, booleans or dates. The staff, resource, location,
 * description, visit and client parsers handle nested objects, Messages becomes a string list, and
 * any other child is skipped. The method ends by checking the matching closing tag. One shared
 * instance serves both direct use and the list parser that getListParser wraps around it.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClassData;

import org.xmlpull.v1.XmlPullParser;

public class ClassDataParser extends BaseXmlDataParser<ClassData> {

    /**
     * Child element names are compared with String.equals, so matching is case-sensitive: an
     * element named classscheduleid would fall through to skipElement.
     */
    private static final String ID = "ID";
    private static final String CLASS = "Class";
    private static final String CLIENTS = "Clients";

    private static final String CLASS_SCHEDULE_ID = "ClassScheduleID";
    private static final String MAX_CAPACITY = "MaxCapacity";
    private static final String WEB_CAPACITY = "WebCapacity";
    private static final String TOTAL_BOOKED = "TotalBooked";
    private static final String WEB_BOOKED = "WebBooked";
    private static final String SEMESTER_ID = "SemesterID";
    private static final String IS_CANCELED = "IsCanceled";
    private static final String ACTION = "Action";
    private static final String IS_AVAILABLE = "IsAvailable";
    private static final String IS_WAITLIST_AVAILABLE = "IsWaitlistAvailable";
    private static final String START_DATETIME = "StartDateTime";
    private static final String END_DATETIME = "EndDateTime";
    private static final String STAFF = "Staff";
    private static final String RESOURCE = "Resource";
    private static final String LOCATION = "Location";
    private static final String CLASS_DESCRIPTION = "ClassDescription";
    private static final String VISITS = "Visits";
    private static final String ACTIVE = "Active";
    private static final String IS_ENROLLED = "IsEnrolled";
    private static final String HIDE_CANCEL = "HideCancel";
    private static final String SUBSTITUTE = "Substitute";
    private static final String MESSAGES = "Messages";
    /**
     * Name of each item element inside Messages, handed to parseStringList.
     */
    private static final String STRING = "string";
    private static final String TOTAL_BOOKED_WAITLIST = "TotalBookedWaitlist";

    private static ClassDataParser instance = new ClassDataParser();

    public static ClassDataParser getParser() {
        return instance;
    }

    /**
     * Each call wraps the shared instance in a fresh ListXmlDataParser.
     */
    public static ListXmlDataParser<ClassData> getListParser() {
        return new ListXmlDataParser<ClassData>(instance);
    }

    @Override
    public ClassData parse(XmlPullParser parser) throws Exception {
        // With a null namespace only the event type and name are checked. The caller must leave
        // the parser on the Class start tag, or an XmlPullParserException is thrown.
        parser.require(XmlPullParser.START_TAG, null, CLASS);

        ClassData classData = new ClassData();
        // nextTag skips whitespace and returns the next start or end tag, so the loop runs once
        // per child and stops on the first end tag, which should be Class's own. Non-whitespace
        // text directly inside Class makes nextTag throw.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals(CLASS_SCHEDULE_ID)) {
                // Every branch must leave the parser on this child's end tag so that the next
                // nextTag reaches the following sibling. For <ClassScheduleID>42</ClassScheduleID>
                // the text 42 is what reaches parseInteger.
                classData.setClassScheduleId(parseInteger(safeNextText(parser)));
            }
            else if (tag.equals(MAX_CAPACITY)) {
                classData.setMaxCapacity(parseInteger(safeNextText(parser)));
            }
            else if (tag.equals(WEB_CAPACITY)) {
                classData.setWebCapacity(parseInteger(safeNextText(parser)));
            }
            else if (tag.equals(TOTAL_BOOKED)) {
                classData.setTotalBooked(parseInteger(safeNextText(parser)));
            }
            else if(tag.equals(TOTAL_BOOKED_WAITLIST)) {
                classData.setTotalBookedWaitlist(parseInteger(safeNextText(parser)));
            }
            else if (tag.equals(WEB_BOOKED)) {
                classData.setWebBooked(parseInteger(safeNextText(parser)));
            }
            else if (tag.equals(SEMESTER_ID)) {
                classData.setSemesterId(parseInteger(safeNextText(parser)));
            }
            else if (tag.equals(IS_CANCELED)) {
                classData.setIsCanceled(parseBoolean(safeNextText(parser)));
            }
            else if (tag.equals(ACTION)) {
                classData.setAction(safeNextText(parser));
            }
            else if (tag.equals(ID)) {
                classData.setId(parseInteger(safeNextText(parser)));
            }
            else if (tag.equals(IS_AVAILABLE)) {
                classData.setIsAvailable(parseBoolean(safeNextText(parser)));
            }
            else if (tag.equals(IS_WAITLIST_AVAILABLE)) {
                classData.setIsWaitlistAvailable(parseBoolean(safeNextText(parser)));
            }
            else if (tag.equals(START_DATETIME)) {
                classData.setStartDateTime(parseDate(safeNextText(parser)));
            }
            else if (tag.equals(END_DATETIME)) {
                classData.setEndDateTime(parseDate(safeNextText(parser)));
            }
            else if (tag.equals(STAFF)) {
                // Nested objects are delegated: the sub-parser receives the parser on this child's
                // start tag and must return it on the matching end tag.
                classData.setStaff(StaffParser.getParser().parse(parser));
            }
            else if (tag.equals(RESOURCE)) {
                classData.setResource(ResourceParser.getParser().parse(parser));
            }
            else if (tag.equals(LOCATION)) {
                classData.setLocation(LocationParser.getParser().parse(parser));
            }
            else if (tag.equals(CLASS_DESCRIPTION)) {
                classData.setClassDescription(ClassDescriptionParser.getParser().parse(parser));
            }
            else if (tag.equals(VISITS)) {
                // Visits and Clients hold repeated items, so they go through list parsers that are
                // built on each call.
                classData.setVisits(VisitParser.getListParser().parse(parser));
            }
            else if (tag.equals(CLIENTS)) {
                classData.setClients(ClientParser.getListParser().parse(parser));
            }
            else if (tag.equals(ACTIVE)) {
                classData.setActive(parseBoolean(safeNextText(parser)));
            }
            else if (tag.equals(IS_ENROLLED)) {
                classData.setIsEnrolled(parseBoolean(safeNextText(parser)));
            }
            else if (tag.equals(HIDE_CANCEL)) {
                classData.setHideCancel(parseBoolean(safeNextText(parser)));
            }
            else if (tag.equals(ACTION)) {
                classData.setAction(safeNextText(parser));
            }
            else if (tag.equals(SUBSTITUTE)) {
                classData.setSubstitute(parseBoolean(safeNextText(parser)));
            }
            else if (tag.equals(MESSAGES)) {
                // Passes the item element name string so that parseStringList can collect the
                // Messages entries.
                classData.setMessages(parseStringList(parser, STRING));
            }
            else {
                // Consumes children this parser does not map, including anything nested inside
                // them, so they do not stop the loop.
                skipElement(parser);
            }
        }

        // The loop only exits on an end tag. This check confirms that the tag closes Class, so a
        // stray end tag left by a sub-parser throws here.
        parser.require(XmlPullParser.END_TAG, null, CLASS);

        // Fields whose elements were absent keep the defaults ClassData was created with.
        return classData;
    }

}
