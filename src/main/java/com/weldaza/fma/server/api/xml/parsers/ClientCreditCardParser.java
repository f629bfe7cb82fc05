/*
 * Reads one ClientCreditCard element into a ClientCreditCard object. All seven recognised children
 * are stored as the raw element text, with no numeric or date conversion. Values such as an expiry
 * month of 07 or a last-four of 0042 therefore keep their leading zeros. Unmapped children are
 * skipped, and the closing tag is checked before returning.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClientCreditCard;

import org.xmlpull.v1.XmlPullParser;

public class ClientCreditCardParser extends BaseXmlDataParser<ClientCreditCard> {

    private static final String CLIENT_CREDIT_CARD = "ClientCreditCard";
    private static final String CARD_TYPE = "CardType";
    private static final String LAST_FOUR = "LastFour";
    private static final String CARD_HOLDER = "CardHolder";
    private static final String EXP_MONTH = "ExpMonth";
    private static final String EXP_YEAR = "ExpYear";
    private static final String ADDRESS = "Address";
    private static final String POSTAL_CODE = "PostalCode";

    private static ClientCreditCardParser instance = new ClientCreditCardParser();

    public static ClientCreditCardParser getParser() {
        return instance;
    }

    public static ListXmlDataParser<ClientCreditCard> getListParser() {
        return new ListXmlDataParser<ClientCreditCard>(instance);
    }

    @Override
    public ClientCreditCard parse(XmlPullParser parser) throws Exception {
        // The parser must already be on the ClientCreditCard start tag, or require throws.
        parser.require(XmlPullParser.START_TAG, null, CLIENT_CREDIT_CARD);

        ClientCreditCard clientCreditCard = new ClientCreditCard();
        // Runs once per direct child and stops at the first end tag, which the final require
        // checks is this element's own.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals(CARD_TYPE)) {
                clientCreditCard.setCardType(safeNextText(parser));
            }
            else if (tag.equals(LAST_FOUR)) {
                clientCreditCard.setLastFour(safeNextText(parser));
            }
            else if (tag.equals(CARD_HOLDER)) {
                clientCreditCard.setCardHolder(safeNextText(parser));
            }
            else if (tag.equals(EXP_MONTH)) {
                clientCreditCard.setExpMonth(safeNextText(parser));
            }
            else if (tag.equals(EXP_YEAR)) {
                clientCreditCard.setExpYear(safeNextText(parser));
            }
            else if (tag.equals(ADDRESS)) {
                clientCreditCard.setAddress(safeNextText(parser));
            }
            else if (tag.equals(POSTAL_CODE)) {
                clientCreditCard.setPostalCode(safeNextText(parser));
            }
            else {
                // Consumes children not listed above, including their nested content.
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, CLIENT_CREDIT_CARD);

        return clientCreditCard;
    }

}
