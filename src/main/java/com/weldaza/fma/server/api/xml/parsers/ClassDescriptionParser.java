/*
 * Reads one ClassDescription element into a ClassDescription object by walking its direct
 * children. Text fields are stored as read, the ID goes through parseInteger, LastUpdated goes
 * through parseDate, and Program and SessionType are delegated to their own parsers. Unmapped
 * children are skipped, and the closing tag is checked before returning. ClassDataParser and
 * ClassScheduleParser use the shared instance for their nested descriptions.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClassDescription;

import org.xmlpull.v1.XmlPullParser;

public class ClassDescriptionParser extends BaseXmlDataParser<ClassDescription> {

    private static final String CLASS_DESCRIPTION = "ClassDescription";
    private static final String ID = "ID";
    private static final String NAME = "Name";
    private static final String DESCRIPTION = "Description";
    private static final String PREREQ = "Prereq";
    private static final String NOTES = "Notes";
    private static final String LASTUPDATED = "LastUpdated";
    private static final String PROGRAM = "Program";
    private static final String SESSION_TYPE = "SessionType";

    private static ClassDescriptionParser instance = new ClassDescriptionParser();

    public static ClassDescriptionParser getParser() {
        return instance;
    }

    public static ListXmlDataParser<ClassDescription> getListParser() {
        return new ListXmlDataParser<ClassDescription>(instance);
    }

    @Override
    public ClassDescription parse(XmlPullParser parser) throws Exception {
        // The parser must sit on the ClassDescription start tag; otherwise require throws.
        parser.require(XmlPullParser.START_TAG, null, CLASS_DESCRIPTION);

        ClassDescription classDescription = new ClassDescription();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals(ID)) {
                classDescription.setId(parseInteger(safeNextText(parser)));
            }
            else if (tag.equals(NAME)) {
                // Name, Description, Prereq and Notes keep the raw element text with no
                // conversion.
                classDescription.setName(safeNextText(parser));
            }
            else if (tag.equals(DESCRIPTION)) {
                classDescription.setDescription(safeNextText(parser));
            }
            else if (tag.equals(PREREQ)) {
                classDescription.setPrereq(safeNextText(parser));
            }
            else if (tag.equals(NOTES)) {
                classDescription.setNotes(safeNextText(parser));
            }
            else if (tag.equals(LASTUPDATED)) {
                classDescription.setLastUpdated(parseDate(safeNextText(parser)));
            }
            else if (tag.equals(PROGRAM)) {
                // The nested parser starts on this child's start tag and must end on its end tag
                // for the loop to continue with the next sibling.
                classDescription.setProgram(ProgramParser.getParser().parse(parser));
            }
            else if (tag.equals(SESSION_TYPE)) {
                classDescription.setSessionType(SessionTypeParser.getParser().parse(parser));
            }
            else {
                skipElement(parser);
            }
        }

        // Confirms that the loop stopped on this element's own closing tag.
        parser.require(XmlPullParser.END_TAG, null, CLASS_DESCRIPTION);

        return classDescription;
    }

}
