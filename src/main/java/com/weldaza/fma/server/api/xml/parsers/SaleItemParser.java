/*
 * Reads a SaleItem element into a SaleItem, storing the money fields as doubles, Returned as a
 * boolean and Quantity as an integer. Its Sale child goes to SaleParser, which in turn passes a
 * nested Location to LocationParser, so a single call can walk three levels of elements.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.SaleItem;

import org.xmlpull.v1.XmlPullParser;

/**
 * parses xml representing a sale item 
 * 
 * 
 */
public class SaleItemParser extends BaseXmlDataParser<SaleItem> {

	//
	// Sale item XML tags
	// 
	private static final String	SALE_ITEM = "SaleItem";
	private static final String	SALE = "Sale";
	private static final String	DESCRIPTION = "Description";
	private static final String	PRICE = "Price";
	private static final String	AMOUNT_PAID = "AmountPaid";
	private static final String	DISCOUNT = "Discount";
	private static final String	TAX = "Tax";
	private static final String	RETURNED = "Returned";
	private static final String	QUANTITY = "Quantity";	

	private static SaleItemParser instance = new SaleItemParser();
	
	public static SaleItemParser getParser() {
		return instance;
	}
		
	public static ListXmlDataParser<SaleItem> getListParser() {
		return new ListXmlDataParser<SaleItem>(instance);
	}
	
	/**
	 * The parser must begin on a SaleItem start tag. Each branch ends on its child's end tag so
	 * nextTag reaches the next sibling.
	 */
	@Override
	public SaleItem parse(XmlPullParser parser) throws Exception {
		// require the sale item start tag to be next in the parser
		parser.require(XmlPullParser.START_TAG, null, SALE_ITEM);
		
		SaleItem saleItem = new SaleItem();
		
		// go through each tag looking for data until we reach the close tag
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			
			String currentTag = parser.getName();
			
			// SaleParser is called while the parser is still on the Sale start tag, which its own
			// require demands. It returns on the Sale end tag, so this loop's next nextTag
			// continues with the following sibling.
			if (currentTag.equals(SALE)) {				
				saleItem.setSale(SaleParser.getParser().parse(parser));
			} else if (currentTag.equals(DESCRIPTION)) {				
				saleItem.setDescription(safeNextText(parser));
			} else if (currentTag.equals(PRICE)) {
				// Price, AmountPaid, Discount and Tax are each parsed on their own, and nothing
				// here checks that they add up.
				saleItem.setPrice(parseDouble(safeNextText(parser)));
			} else if (currentTag.equals(AMOUNT_PAID)) {
				saleItem.setAmountPaid(parseDouble(safeNextText(parser)));
			} else if (currentTag.equals(DISCOUNT)) {
				saleItem.setDiscount(parseDouble(safeNextText(parser)));
			} else if (currentTag.equals(TAX)) {
				saleItem.setTax(parseDouble(safeNextText(parser)));
			} else if (currentTag.equals(RETURNED)) {
				saleItem.setReturned(parseBoolean(safeNextText(parser)));
			} else if (currentTag.equals(QUANTITY)) {
				saleItem.setQuantity(parseInteger(safeNextText(parser)));
			} else {
				skipElement(parser);
			}
			
		}
		
		// Confirms the loop stopped on the SaleItem end tag and not on some nested closing tag.
		parser.require(XmlPullParser.END_TAG, null, SALE_ITEM);
		
		return saleItem;
	}
}
