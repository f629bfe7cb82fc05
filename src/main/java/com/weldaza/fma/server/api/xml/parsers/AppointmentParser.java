/*
 * Builds an Appointment from an Appointment element. It walks the element's direct children and
 * matches each tag name. Scalar values are read as text and converted by the base-class helpers.
 * Program, session type, location, staff and client children are delegated to their own parsers,
 * Messages becomes a string list, and any other child is skipped.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Appointment;

import org.xmlpull.v1.XmlPullParser;

public class AppointmentParser extends BaseXmlDataParser<Appointment> {

    /** Singleton pattern **/
    private static AppointmentParser instance = new AppointmentParser();

    public static AppointmentParser getParser() {
        return instance;
    }

    /**
     * Each call returns a new list wrapper around the one shared instance.
     */
    public static ListXmlDataParser<Appointment> getListParser() {
        return new ListXmlDataParser<Appointment>(instance);
    }

    /* Appointment Attributes */
    private static final String APPOINTMENT = "Appointment";
    private static final String ID = "ID";
    private static final String ACTION = "Action";
    private static final String STATUS = "Status";
    private static final String START_DATE_TIME = "StartDateTime";
    private static final String END_DATE_TIME = "EndDateTime";
    private static final String STAFF_REQUESTED = "StaffRequested";
    private static final String PROGRAM = "Program";
    private static final String SESSION_TYPE = "SessionType";
    private static final String LOCATION = "Location";
    private static final String STAFF = "Staff";
    private static final String CLIENT = "Client";
    private static final String FIRST_APPOINTMENT = "FirstAppointment";
    private static final String MESSAGES = "Messages";
    // Special attribute for parsing string lists
    private static final String STRING = "string";

    @Override
    public Appointment parse(XmlPullParser parser) throws Exception {
        // The parser must already be on the Appointment start tag, or require throws.
        parser.require(XmlPullParser.START_TAG, null, APPOINTMENT);
        Appointment appointment = new Appointment();
        // nextTag yields START_TAG for each child and END_TAG once Appointment closes. Each branch
        // must leave the parser at the end of its child so the next nextTag moves on.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals(ID)) {
                // Empty ID text gives null; non-numeric text throws NumberFormatException.
                appointment.setAppointmentID(parseLong(safeNextText(parser)));
            } else if (name.equals(ACTION)) {
                appointment.setAction(safeNextText(parser));
            } else if (name.equals(STATUS)) {
                appointment.setStatus(safeNextText(parser));
            } else if (name.equals(START_DATE_TIME)) {
                // Dates use the yyyy-MM-dd'T'HH:mm:ss pattern; empty or unparseable text yields
                // null rather than an error.
                appointment.setStartDateTime(parseDate(safeNextText(parser)));
            } else if (name.equals(END_DATE_TIME)) {
                appointment.setEndDateTime(parseDate(safeNextText(parser)));
            } else if (name.equals(STAFF_REQUESTED)) {
                // Boolean.valueOf is true only for "true" in any case, so text such as "1" gives
                // false, while empty text gives null.
                appointment.setStaffRequested(parseBoolean(safeNextText(parser)));
            } else if (name.equals(PROGRAM)) {
                // The parser is handed over while on the Program start tag.
                appointment.setProgram(ProgramParser.getParser().parse(parser));
            } else if (name.equals(SESSION_TYPE)) {
                appointment.setSessionType(SessionTypeParser.getParser().parse(parser));
            } else if (name.equals(LOCATION)) {
                appointment.setLocation(LocationParser.getParser().parse(parser));
            } else if (name.equals(STAFF)) {
                appointment.setStaff(StaffParser.getParser().parse(parser));
            } else if (name.equals(CLIENT)) {
                appointment.setClient(ClientParser.getParser().parse(parser));
            } else if (name.equals(FIRST_APPOINTMENT)) {
                appointment.setFirstAppointment(parseBoolean(safeNextText(parser)));
            } else if (name.equals(MESSAGES)) {
                // Each child of Messages must be named string, or require throws; the list ends at
                // the Messages end tag.
                appointment.setMessages(parseStringList(parser, STRING));
            } else {
                // skip any other element
                skipElement(parser);
            }
        }
        // Confirms the loop stopped on the Appointment closing tag.
        parser.require(XmlPullParser.END_TAG, null, APPOINTMENT);
        return appointment;
    }
}
