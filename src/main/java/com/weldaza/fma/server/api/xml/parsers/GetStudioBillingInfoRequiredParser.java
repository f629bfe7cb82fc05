/*
 * Reads one Row element into a ClientAlert, taking its ID as an integer and its Name as text and
 * skipping any other child. getListParser wraps the shared instance in a new ListXmlDataParser, so
 * a container of Row elements becomes a list.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClientAlert;

import org.xmlpull.v1.XmlPullParser;

public class GetStudioBillingInfoRequiredParser extends BaseXmlDataParser<ClientAlert> {

    private static GetStudioBillingInfoRequiredParser instance = new GetStudioBillingInfoRequiredParser();
    private static final String ROW = "Row";
    private static final String ID = "ID";
    private static final String NAME = "Name";

    public static ListXmlDataParser<ClientAlert> getListParser() {
        return new ListXmlDataParser<>(instance);
    }

    protected String startTag() {
        return ROW;
    }

    @Override
    public ClientAlert parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, startTag());
        ClientAlert alert = new ClientAlert();
        // The loop ends when nextTag reaches an end tag, which the final require checks is the
        // Row's own, so each branch must leave the parser on its child's end tag.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals(ID)) {
                alert.setId(parseInteger(safeNextText(parser)));
            } else if (tag.equals(NAME)) {
                alert.setName(safeNextText(parser));
            } else {
                skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, startTag());
        return alert;
    }
}
