/*
 * Parses the "Purchases" element of a "GetClientPurchasesResult" reply into sale items and stores
 * the list unchanged on the response.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetPurchasesResponse;
import com.weldaza.fma.model.SaleItem;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetPurchasesResponseParser extends BaseMindBodyResponseParser<GetPurchasesResponse> {

	public static final String BASE_TAG = "GetClientPurchasesResult";
	private static final String PURCHASES = "Purchases";
	private static GetPurchasesResponseParser instance = new GetPurchasesResponseParser();
	public static GetPurchasesResponseParser getParser(){
		return instance;
	}

	@Override
	protected GetPurchasesResponse createResponseObject() {
		return new GetPurchasesResponse();
	}

	@Override
	protected boolean parseDataTag(String name, GetPurchasesResponse mindBodyResponse,
			XmlPullParser parser) throws Exception {
		boolean processed = false;
		if (name.equals(PURCHASES)) {
			// The parsed list is handed over as it is, with no filtering, so the response gets
			// every sale item in parsed order.
			List<SaleItem> purchases = SaleItemParser.getListParser().parse(parser);
			mindBodyResponse.setSaleItems(purchases);
			processed = true;
		}

		// False for any tag other than Purchases.
		return processed;
	}

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}

}
