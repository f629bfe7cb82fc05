/*
 * Reads one Item element into a Service, storing ID and Name as text, Price, OnlinePrice and
 * TaxRate as doubles, ProductID as a long and Count as an integer. Any other child is skipped, so
 * extra fields in the XML are ignored rather than causing a failure. getListParser wraps the
 * shared instance so that a container of Item elements becomes a list of Service.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Service;

import org.xmlpull.v1.XmlPullParser;

public class ItemParser extends BaseXmlDataParser<Service> {

	private static ItemParser instance =  new ItemParser();
	/**
	 * Holds the element name Item, not Service; both require calls check against it.
	 */
	private static final String SERVICE = "Item";
	private static final String NAME = "Name";
	private static final String COUNT = "Count";
	private static final String SERVICE_ID = "ID";
	private static final String PRICE = "Price";
	private static final String ONLINE_PRICE = "OnlinePrice";
	private static final String TAX_RATE = "TaxRate";
	private static final String PRODUCT_ID = "ProductID";

	public static ItemParser getParser() {
		return instance;
	}

	public static ListXmlDataParser<Service> getListParser() {
		return new ListXmlDataParser<Service>(instance);
	}

	@Override
	public Service parse(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, null, SERVICE);
		Service service = new Service();
		// Tag names match exactly and case-sensitively; the loop stops at the first end tag, which
		// must be Item's own.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String tag = parser.getName();
            if (tag.equals(SERVICE_ID)) {
                service.setServiceID(safeNextText(parser));
            } else if (tag.equals(PRICE)) {
                service.setPrice(parseDouble(safeNextText(parser)));
            } else if (tag.equals(ONLINE_PRICE)) {
                service.setOnlinePrice(parseDouble(safeNextText(parser)));
            } else if (tag.equals(TAX_RATE)) {
                service.setTaxRate(parseDouble(safeNextText(parser)));
            } else if (tag.equals(PRODUCT_ID)) {
                service.setProductID(parseLong(safeNextText(parser)));
            } else if (tag.equals(NAME)) {
                service.setName(safeNextText(parser));
            } else if (tag.equals(COUNT)) {
                service.setCount(parseInteger(safeNextText(parser)));
            } else {
                skipElement(parser);
            }
		}
		parser.require(XmlPullParser.END_TAG, null, SERVICE);
		return service;
	}
}
