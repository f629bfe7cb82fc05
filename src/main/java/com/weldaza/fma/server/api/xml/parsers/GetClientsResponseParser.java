/*
 * Reads the "Clients" element of a "GetClientsResult" reply and keeps only the first parsed client
 * as the response's single client.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientsResponse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetClientsResponseParser extends BaseMindBodyResponseParser<GetClientsResponse> {

	public static final String BASE_TAG = "GetClientsResult";
	private static final String CLIENTS = "Clients";
	/**
	 * Shared instance returned by getParser.
	 */
	private static GetClientsResponseParser instance = new GetClientsResponseParser();

	public static GetClientsResponseParser getParser(){
		return instance;
	}

	@Override
	protected GetClientsResponse createResponseObject() {
		return new GetClientsResponse();
	}

	@Override
	protected boolean parseDataTag(String name, GetClientsResponse mindBodyResponse,
			XmlPullParser parser) throws Exception {
		Client clientData;
		boolean isParsed = false;
		if (name.equals(CLIENTS)) {
			List<Client> clientList = ClientParser.getListParser().parse(parser);
			// With three parsed clients, only the first is stored. With none, the setter is
			// skipped, but the tag still counts as handled.
			if (!clientList.isEmpty()) {
				clientData = clientList.iterator().next();
				mindBodyResponse.setClient(clientData);
			}
			isParsed = true;
		}

		return isParsed;
	}

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}
}
