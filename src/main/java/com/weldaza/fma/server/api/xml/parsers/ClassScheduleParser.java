/*
 * Reads one ClassSchedule element into a ClassSchedule object, using the same child-by-child loop
 * as the other parsers. Seven Day elements are read as booleans, and four time and date values are
 * read with parseDate. Nested staff, location and description objects come from their own parsers.
 * The Classes and Clients children are parsed as lists, so one schedule can carry many ClassData
 * items. CheckoutShoppingCartResponseParser uses this parser's list form for enrollments.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClassSchedule;

import org.xmlpull.v1.XmlPullParser;

public class ClassScheduleParser extends BaseXmlDataParser<ClassSchedule> {

    private static final String CLASS_SCHEDULE = "ClassSchedule";
    private static final String CLASSES = "Classes";
    private static final String CLIENTS = "Clients";

    private static final String SEMESTER_ID = "SemesterID";
    private static final String ACTION = "Action";
    private static final String ID = "ID";
    private static final String DAY_SUNDAY = "DaySunday";
    private static final String DAY_MONDAY = "DayMonday";
    private static final String DAY_TUESDAY = "DayTuesday";
    private static final String DAY_WEDNESDAY = "DayWednesday";
    private static final String DAY_THURSDAY = "DayThursday";
    private static final String DAY_FRIDAY = "DayFriday";
    private static final String DAY_SATURDAY = "DaySaturday";
    private static final String START_TIME = "StartTime";
    private static final String END_TIME = "EndTime";
    private static final String START_DATE = "StartDate";
    private static final String END_DATE = "EndDate";
    private static final String STAFF = "Staff";
    private static final String LOCATION = "Location";
    private static final String CLASS_DESCRIPTION = "ClassDescription";
    private static final String IS_AVAILABLE = "IsAvailable";
    private static final String MESSAGES = "Messages";
    private static final String STRING = "string";

    private static ClassScheduleParser instance = new ClassScheduleParser();

    public static ClassScheduleParser getParser() {
        return instance;
    }

    public static ListXmlDataParser<ClassSchedule> getListParser() {
        return new ListXmlDataParser<ClassSchedule>(instance);
    }

    @Override
    public ClassSchedule parse(XmlPullParser parser) throws Exception {
        // Precondition: the parser is on the ClassSchedule start tag; any other event or name
        // throws.
        parser.require(XmlPullParser.START_TAG, null, CLASS_SCHEDULE);

        // Despite its name, this local holds a ClassSchedule, not a ClassData.
        ClassSchedule classData = new ClassSchedule();
        // Each pass handles one direct child. The loop ends on the first end tag that nextTag
        // returns, which is expected to be this element's closing tag.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals(SEMESTER_ID)) {
                classData.setSemesterId(parseInteger(safeNextText(parser)));
            }
            else if (tag.equals(ACTION)) {
                classData.setAction(safeNextText(parser));
            }
            else if (tag.equals(ID)) {
                classData.setId(parseInteger(safeNextText(parser)));
            }
            else if (tag.equals(DAY_SUNDAY)) {
                // Each weekday has its own element; if one is absent, that flag keeps the
                // ClassSchedule default.
                classData.setDaySunday(parseBoolean(safeNextText(parser)));
            }
            else if (tag.equals(DAY_MONDAY)) {
                classData.setDayMonday(parseBoolean(safeNextText(parser)));
            }
            else if (tag.equals(DAY_TUESDAY)) {
                classData.setDayTuesday(parseBoolean(safeNextText(parser)));
            }
            else if (tag.equals(DAY_WEDNESDAY)) {
                classData.setDayWednesday(parseBoolean(safeNextText(parser)));
            }
            else if (tag.equals(DAY_THURSDAY)) {
                classData.setDayThursday(parseBoolean(safeNextText(parser)));
            }
            else if (tag.equals(DAY_FRIDAY)) {
                classData.setDayFriday(parseBoolean(safeNextText(parser)));
            }
            else if (tag.equals(DAY_SATURDAY)) {
                classData.setDaySaturday(parseBoolean(safeNextText(parser)));
            }
            else if (tag.equals(START_TIME)) {
                // Times and dates all pass through parseDate; nothing here tells a time-of-day
                // value apart from a calendar date.
                classData.setStartTime(parseDate(safeNextText(parser)));
            }
            else if (tag.equals(END_TIME)) {
                classData.setEndTime(parseDate(safeNextText(parser)));
            }
            else if (tag.equals(START_DATE)) {
                classData.setStartDate(parseDate(safeNextText(parser)));
            }
            else if (tag.equals(END_DATE)) {
                classData.setEndDate(parseDate(safeNextText(parser)));
            }
            else if (tag.equals(STAFF)) {
                // Nested parsers take over at this child's start tag and must stop on its end tag
                // so that the next nextTag finds the following sibling.
                classData.setStaff(StaffParser.getParser().parse(parser));
            }
            else if (tag.equals(LOCATION)) {
                classData.setLocation(LocationParser.getParser().parse(parser));
            }
            else if (tag.equals(CLASS_DESCRIPTION)) {
                classData.setClassDescription(ClassDescriptionParser.getParser().parse(parser));
            }
            else if (tag.equals(CLASSES)) {
                // Classes nests ClassData items. ClassDataParser never reads a ClassSchedule, so
                // this nesting does not recurse.
                classData.setClasses(ClassDataParser.getListParser().parse(parser));
            }
            else if (tag.equals(CLIENTS)) {
                classData.setClients(ClientParser.getListParser().parse(parser));
            }
            else if (tag.equals(IS_AVAILABLE)) {
                classData.setIsAvailable(parseBoolean(safeNextText(parser)));
            }
            else if (tag.equals(MESSAGES)) {
                // Messages becomes a list of strings taken from its string item elements.
                classData.setMessages(parseStringList(parser, STRING));
            }
            else {
                // Skips children this parser does not map, along with anything nested inside them.
                skipElement(parser);
            }
        }

        // Fails if the loop stopped on an end tag other than ClassSchedule's.
        parser.require(XmlPullParser.END_TAG, null, CLASS_SCHEDULE);

        return classData;
    }

}
