/*
 * Reads the Clients child of a GetClientAccountBalancesResult response as a list of Client models
 * and stores only the first one on the response.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientAccountBalancesResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * A parser for GetClientAccountBalances
 */
public class GetClientAccountBalancesResponseParser extends BaseMindBodyResponseParser<GetClientAccountBalancesResponse> {

	private static final String CLIENTS = "Clients";
	public static final String BASE_TAG = "GetClientAccountBalancesResult";
	
	private static GetClientAccountBalancesResponseParser instance = new GetClientAccountBalancesResponseParser();

	public static GetClientAccountBalancesResponseParser getParser() {
		return instance;
	}

	@Override
	protected GetClientAccountBalancesResponse createResponseObject() {
		return new GetClientAccountBalancesResponse();
	}

	/**
	 * Returns true only for Clients; other tags give false.
	 */
	@Override
	protected boolean parseDataTag(String tag, GetClientAccountBalancesResponse response, XmlPullParser parser) throws Exception {
		boolean processed = false;
		if (tag.equals(CLIENTS)) {
			// parse the first client in the list of clients
			Client client = ClientParser.getListParser().parse(parser).iterator().next();
			response.setClient(client);
			processed = true;
		}
		return processed;
	}
	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}


}
