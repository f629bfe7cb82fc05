/*
 * Reuses ClientParser's child mapping for Client data that arrives in Row elements, changing only
 * the root tag that parse checks at start and end.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Client;

public class ClientsMatchingParser extends ClientParser {
	private static final String CLIENT = "Row";
	private static ClientsMatchingParser instance = new ClientsMatchingParser();
	public static ClientsMatchingParser getParser() {
		return instance;
	}
	public static ListXmlDataParser<Client> getListParser() {
		return new ListXmlDataParser<Client>(instance);
	}
	
	@Override
	protected String getRootTag() {
		return CLIENT;
	}
	
}
