/*
 * Reads one Row element into a ClientFacebook object. Every field is kept as text except Inactive,
 * which goes through parseBoolean. The element name comes from startTag and is used for both the
 * opening and the closing check, so a subclass that overrides it changes both together.
 * ClientFacebookIDResponseParser uses the list parser to read the rows of its Results element.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClientFacebook;

import org.xmlpull.v1.XmlPullParser;

public class ClientFacebookIDParser extends BaseXmlDataParser<ClientFacebook> {

    private static final String ROW = "Row";
    private static final String CLIENT_ID = "ClientID";
    private static final String ID = "ID";
    private static final String FIRST_NAME = "FirstName";
    private static final String LAST_NAME = "LastName";
    private static final String EMAIL_NAME = "EmailName";
    private static final String EMAIL = "Email";
    private static final String USER_NAME = "UserName";
    private static final String INACTIVE = "Inactive";

    private static ClientFacebookIDParser instance = new ClientFacebookIDParser();

    public static ListXmlDataParser<ClientFacebook> getListParser() {
        return new ListXmlDataParser<ClientFacebook>(instance);
    }

    public static ClientFacebookIDParser getParser() {
        return instance;
    }

    protected String startTag() {
        return ROW;
    }

    @Override
    public ClientFacebook parse(XmlPullParser parser) throws Exception {
        // Precondition: the parser is on a Row start tag.
        parser.require(XmlPullParser.START_TAG, null, startTag());

        ClientFacebook info = new ClientFacebook();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals(CLIENT_ID)) {
                // ClientID and ID are kept as strings rather than parsed as integers, unlike the
                // IDs in the class parsers.
                info.setClientID(safeNextText(parser));
            }
            else if (tag.equals(ID)) {
                info.setID(safeNextText(parser));
            }
            else if (tag.equals(FIRST_NAME)) {
                info.setFirstName(safeNextText(parser));
            }
            else if (tag.equals(LAST_NAME)) {
                info.setLastName(safeNextText(parser));
            }
            else if (tag.equals(EMAIL_NAME)) {
                info.setEmailName(safeNextText(parser));
            }
            else if (tag.equals(EMAIL)) {
                info.setEmail(safeNextText(parser));
            }
            else if (tag.equals(EMAIL_NAME)) {
                info.setEmailName(safeNextText(parser));
            }
            else if (tag.equals(USER_NAME)) {
                info.setUserName(safeNextText(parser));
            }
            else if (tag.equals(INACTIVE)) {
                info.setInactive(parseBoolean(safeNextText(parser)));
            }
            else {
                // Children not mapped above are consumed whole so that the loop resumes at the
                // next sibling.
                skipElement(parser);
            }

        }

        // Confirms that the loop stopped on this row's closing tag.
        parser.require(XmlPullParser.END_TAG, null, startTag());
        return info;
    }
}
