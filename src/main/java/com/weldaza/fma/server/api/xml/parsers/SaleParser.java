/*
 * Reads a Sale element into a Sale: the ID as a long, three date fields through parseDate, and a
 * nested Location through LocationParser's shared instance. It can be used directly via getParser
 * or getListParser, and SaleItemParser also calls it for a Sale child.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Sale;

import org.xmlpull.v1.XmlPullParser;

/**
 * parses xml representing a sale  
 * 
 * 
 */
public class SaleParser extends BaseXmlDataParser<Sale> {

	//
	// Sale XML tags
	// 
	private static final String	SALE = "Sale";
	private static final String	ID = "ID";
	private static final String	SALE_TIME = "SaleTime";
	private static final String	SALE_DATE = "SaleDate";
	private static final String	SALE_DATETIME = "SaleDateTime";
	private static final String	LOCATION = "Location";

	private static SaleParser instance = new SaleParser();
	
	public static SaleParser getParser() {
		return instance;
	}
		
	public static ListXmlDataParser<Sale> getListParser() {
		return new ListXmlDataParser<Sale>(instance);
	}
	
	/**
	 * The parser must start on a Sale start tag and finishes on the matching end tag, which is
	 * what SaleItemParser's loop relies on.
	 */
	@Override
	public Sale parse(XmlPullParser parser) throws Exception {
		// require the sale start tag to be next in the parser
		parser.require(XmlPullParser.START_TAG, null, SALE);
		
		Sale sale = new Sale();
		
		// go through each tag looking for data until we reach the close tag
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			
			String currentTag = parser.getName();
			
			if (currentTag.equals(ID)) {				
				sale.setSaleId(parseLong(safeNextText(parser)));
			} else if (currentTag.equals(SALE_TIME)) {				
				// SaleTime, SaleDate and SaleDateTime each go through the same parseDate call with
				// no explicit pattern.
				sale.setSaleTime(parseDate(safeNextText(parser)));
			} else if (currentTag.equals(SALE_DATE)) {				
				sale.setSaleDate(parseDate(safeNextText(parser)));
			} else if (currentTag.equals(SALE_DATETIME)) {				
				sale.setSaleDateTime(parseDate(safeNextText(parser)));
			} else if (currentTag.equals(LOCATION)) {				
				// Delegation requires the parser to still be on the Location start tag, and
				// LocationParser returns on the matching end tag so this loop resumes correctly.
				sale.setLocation(LocationParser.getParser().parse(parser));
			} else {
				skipElement(parser);
			}
			
		}
		
		parser.require(XmlPullParser.END_TAG, null, SALE);
		
		return sale;
	}
}
