/*
 * Builds a Service from one service element read with an XmlPullParser. The parser must sit on the
 * element's start tag. Each child element is matched by name and its text converted into the
 * matching Service field, and unknown children are skipped. The parser is left on the element's
 * end tag. getListParser wraps the shared instance so a ListXmlDataParser can apply it to each
 * record in a collection.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Service;

import org.xmlpull.v1.XmlPullParser;

public class ServiceParser extends BaseXmlDataParser<Service> {

	private static ServiceParser instance = new ServiceParser();
	
	public static ListXmlDataParser<Service> getListParser() {
		return new ListXmlDataParser<Service>(instance);
	}
	
	private static final String SERVICE = "Service";
	private static final String SERVICE_ID = "ID";
	
	private static final String PRICE = "Price";
	private static final String ONLINE_PRICE = "OnlinePrice";
	
	private static final String TAX_RATE = "TaxRate";
	private static final String TAX_1 = "Tax1";
	private static final String TAX_2 = "Tax2";
	private static final String TAX_3 = "Tax3";
	private static final String TAX_4 = "Tax4";
	private static final String TAX_5 = "Tax5";
	
	private static final String PRODUCT_ID = "ProductID";
	private static final String CATEGORY_ID = "CategoryID";
	private static final String NAME = "Name";
	private static final String COUNT = "Count";
	private static final String DESCRIPTION = "Description";
	private static final String TYPE_GROUP_ID = "TypeGroupID";
	private static final String TYPE_GROUP = "TypeGroup";
	private static final String TAX_INCLUDED = "TaxIncluded";
	private static final String LOCATION_ID = "LocationID";

	/**
	 * Overridable element name, checked at both the start and the end of parse.
	 */
	protected String startTag() {
		return SERVICE;
	}
	
	@Override
	public Service parse(XmlPullParser parser) throws Exception {
		// Fails fast unless the cursor is on this record's opening tag, so parse must be handed
		// the parser positioned there.
		parser.require(XmlPullParser.START_TAG, null, startTag());

		Service service = new Service();
		
		// nextTag returns START_TAG for each child and END_TAG once the record closes, which ends
		// the loop. Each branch must leave the cursor on the child's end tag so the next call
		// moves on to the following sibling.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			
			if (name.equals(SERVICE_ID)) { 
				service.setServiceID( safeNextText(parser) );
			} else if (name.equals(PRICE)) { 
				service.setPrice( parseDouble(safeNextText(parser)) );
			} else if (name.equals(ONLINE_PRICE)) { 
				service.setOnlinePrice( parseDouble(safeNextText(parser)) );
			} else if (name.equals(TAX_RATE)) { 
				// TaxRate and Tax1 always overwrite the rate, so whichever of them appears last
				// wins.
				service.setTaxRate( parseDouble(safeNextText(parser)) );
			} else if (name.equals(TAX_1)) { 
				service.setTaxRate( parseDouble(safeNextText(parser)) );
			} else if (name.equals(TAX_2) && service.getTaxRate() <= 0) { 
				service.setTaxRate( parseDouble(safeNextText(parser)) );
			} else if (name.equals(TAX_3) && service.getTaxRate() <= 0) { 
				service.setTaxRate( parseDouble(safeNextText(parser)) );
			} else if (name.equals(TAX_4) && service.getTaxRate() <= 0) { 
				service.setTaxRate( parseDouble(safeNextText(parser)) );
			} else if (name.equals(TAX_5) && service.getTaxRate() <= 0) { 
				service.setTaxRate( parseDouble(safeNextText(parser)) );
			} else if (name.equals(PRODUCT_ID)) { 
				service.setProductID( parseLong(safeNextText(parser)) );
			} else if (name.equals(CATEGORY_ID)) { 
				service.setCategoryID( parseLong(safeNextText(parser)) );
			} else if (name.equals(NAME)) { 
				service.setName( safeNextText(parser) );
			} else if (name.equals(COUNT)) { 
				service.setCount( parseInteger(safeNextText(parser)) );
			} else if (name.equals(DESCRIPTION)) { 
				service.setDescription( safeNextText(parser) );
			} else if (name.equals(TYPE_GROUP_ID)) { 
				service.setTypeGroupID( parseLong(safeNextText(parser)) );
			} else if (name.equals(TYPE_GROUP)) { 
				service.setTypeGroup( safeNextText(parser) );
			} else if (name.equals(TAX_INCLUDED)) { 
				// TaxIncluded is stored as a parsed double, not as a boolean.
				service.setTaxIncluded( parseDouble(safeNextText(parser)) );
			} else if (name.equals(LOCATION_ID)) { 
				service.setLocationID( safeNextText(parser) );
			} else {
				// Unrecognised children, and Tax2 to Tax5 entries rejected by their guard, are
				// consumed whole so the loop stays aligned with sibling tags.
				skipElement(parser);
			}
		}
		
		// Confirms the loop stopped on this record's own closing tag rather than a parent's.
		parser.require(XmlPullParser.END_TAG, null, startTag());
		
		return service;
	}

}
