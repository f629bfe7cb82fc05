/*
 * Builds a ClientService model from one ClientService element by reading its direct children with
 * an XmlPull parser. The ID, counts and flag go through numeric or boolean helpers, and the three
 * dates go through parseDate. The Program child is handed to the shared ProgramParser.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClientService;

import org.xmlpull.v1.XmlPullParser;

/**
 * A Parser for a ClientService object.
 */
public class ClientServiceParser extends BaseXmlDataParser<ClientService> {

	/**
	 * ACTIVE_DATETIME and EXPIRATION_DATETIME match the tags ActiveDate and ExpirationDate.
	 */
	private static final String CLIENT_SERVICE = "ClientService",
			ID = "ID",
			NAME = "Name",
			PAYMENT_DATE = "PaymentDate",
			ACTIVE_DATETIME = "ActiveDate",
			EXPIRATION_DATETIME = "ExpirationDate",
			PROGRAM = "Program",
			CURRENT = "Current",
			COUNT = "Count",
			REMAINING = "Remaining";

	private static ClientServiceParser instance = new ClientServiceParser();

	public static ClientServiceParser getParser() {
		return instance;
	}

	public static ListXmlDataParser<ClientService> getListParser() {
		return new ListXmlDataParser<ClientService>(instance);
	}
	
	@Override
	public ClientService parse(XmlPullParser parser) throws Exception {
		// Unlike ClientParser, the root name is fixed here, so a subclass cannot change it.
		parser.require(XmlPullParser.START_TAG, null, CLIENT_SERVICE);
		
		ClientService clientService = new ClientService();
		
		while(parser.nextTag() == XmlPullParser.START_TAG) {
			String tag = parser.getName();
			
			if (tag.equals(ID)) {
				clientService.setClientServiceId(parseLong(safeNextText(parser)));
			} else if (tag.equals(NAME)) {
				clientService.setName(safeNextText(parser));
			} else if (tag.equals(PAYMENT_DATE)) {
				clientService.setPaymentDate(parseDate(safeNextText(parser)));
			} else if (tag.equals(ACTIVE_DATETIME)) {
				clientService.setActiveDate(parseDate(safeNextText(parser)));
			} else if (tag.equals(EXPIRATION_DATETIME)) {
				clientService.setExpirationDate(parseDate(safeNextText(parser)));
			} else if (tag.equals(PROGRAM)) {
				// The nested parser starts on the Program start tag and must end on its end tag
				// for the loop to continue.
				clientService.setProgram(ProgramParser.getParser().parse(parser));
			} else if (tag.equals(CURRENT)) {
				clientService.setCurrent(parseBoolean(safeNextText(parser)));
			} else if (tag.equals(COUNT)) {
				clientService.setCount(parseInteger(safeNextText(parser)));
			} else if (tag.equals(REMAINING)) {
				clientService.setRemaining(parseInteger(safeNextText(parser)));
			} else {
				// Unrecognized children are skipped whole, so the loop can move on to the next
				// sibling.
				skipElement(parser);
			}
		}
		
		parser.require(XmlPullParser.END_TAG, null, CLIENT_SERVICE);
		
		return clientService;
	}

}
