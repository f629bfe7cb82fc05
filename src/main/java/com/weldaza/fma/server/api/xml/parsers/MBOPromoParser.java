/*
 * Reads one Row element of promotion data into an MBOPromo. Discounts become doubles, use and day
 * counts become integers, and category, product, supplier and program ids become longs; the close
 * date is read with an explicit pattern. Parsing follows the same start-tag, child-loop, end-tag
 * sequence as the other parsers here, through a single shared instance that is also wrapped for
 * lists.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.MBOPromo;

import org.xmlpull.v1.XmlPullParser;

public class MBOPromoParser extends BaseXmlDataParser<MBOPromo> {
	
	//
	// Promotion row XML tags
	// 
	private static final String ROW = "Row";
	private static final String PROMOTION_NAME = "PromotionName";
	private static final String PROMOTION_CODE = "PromotionCode";
	/**
	 * DiscPerc and DiscAmt are both read as doubles, and nothing here checks that only one of them
	 * is set.
	 */
	private static final String DISC_PERC = "DiscPerc";
	private static final String DISC_AMT = "DiscAmt";
	private static final String MAX_NUMBER_OF_USES = "MaxNumberOfUses";
	private static final String DAYS_FROM_CLOSE_DATE = "DaysFromCloseDate";
	private static final String CATEGORY_ID = "CategoryID";
	private static final String CATEGORY_NAME = "CategoryName";
	private static final String PRODUCT_ID = "ProductID";
	private static final String SUPPLIER_ID = "SupplierID";
	private static final String PROGRAM_ID = "ProgramID";
	private static final String PROGRAM_NAME = "ProgramName";
	private static final String NUM_PROMO_USED = "NumPromoUsed";
	private static final String CLOSE_DATE = "CloseDate";		

	private static MBOPromoParser instance = new MBOPromoParser();
	
	/**
	 * Each call returns a new wrapper around the same shared instance.
	 */
	public static ListXmlDataParser<MBOPromo> getListParser() {
		return new ListXmlDataParser<MBOPromo>(instance);
	}
	
	public static MBOPromoParser getParser() {
		return instance;
	}
	
	/**
	 * Row is a generic record name that other data-set parsers such as SQLWaitlistEntriesParser
	 * also use, so the child tags, not the element name, identify a promotion.
	 */
	protected String startTag() {
		return ROW;
	}
	
	/**
	 * The parser must start on a Row start tag. Each branch must end on its child's end tag so
	 * nextTag can reach the next sibling. Repeated tags overwrite earlier values.
	 */
	@Override
	public MBOPromo parse(XmlPullParser parser) throws Exception {
		// require the row start tag to be next in the parser
		parser.require(XmlPullParser.START_TAG, null, startTag());
		
		MBOPromo info = new MBOPromo();
		
		// go through each tag looking for data until we reach the close tag
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			
			String currentTag = parser.getName();
			
			if (currentTag.equals(PROMOTION_NAME)) {
				info.setPromotionName(safeNextText(parser));
			} else if (currentTag.equals(PROMOTION_CODE)) {				
				info.setPromotionCode(safeNextText(parser));
			} else if (currentTag.equals(DISC_PERC)) {
				info.setDiscPerc(parseDouble(safeNextText(parser)));
			} else if (currentTag.equals(DISC_AMT)) {				
				info.setDiscAmt(parseDouble(safeNextText(parser)));
			} else if (currentTag.equals(MAX_NUMBER_OF_USES)) {
				info.setMaxNumberOfUses(parseInteger(safeNextText(parser)));
			} else if (currentTag.equals(DAYS_FROM_CLOSE_DATE)) {
				info.setDaysFromCloseDate(parseInteger(safeNextText(parser)));
			} else if (currentTag.equals(CATEGORY_ID)) {
				// Ids go through parseLong while counts use parseInteger, so only the id fields
				// accept values beyond the int range.
				info.setCategoryID(parseLong(safeNextText(parser)));
			} else if (currentTag.equals(CATEGORY_NAME)) {
				info.setCategoryName(safeNextText(parser));
			} else if (currentTag.equals(PRODUCT_ID)) {
				info.setProductID(parseLong(safeNextText(parser)));
			} else if (currentTag.equals(SUPPLIER_ID)) {
				info.setSupplierID(parseLong(safeNextText(parser)));
			} else if (currentTag.equals(PROGRAM_ID)) {
				info.setProgramID(parseLong(safeNextText(parser)));
			} else if (currentTag.equals(PROGRAM_NAME)) {
				info.setProgramName(safeNextText(parser));
			} else if (currentTag.equals(NUM_PROMO_USED)) {
				info.setNumPromoUsed(parseInteger(safeNextText(parser)));
			} else if (currentTag.equals(CLOSE_DATE)) {
				// Unlike the other date fields in this package, this text is expected as
				// month/day/four-digit year with a 12-hour hh clock and an a AM/PM marker.
				info.setCloseDate(parseDate(safeNextText(parser), "MM/dd/yyyy hh:mm:ss a"));
			} else {
				skipElement(parser);
			}
			
		}
		
		// Ensures the loop ended on this Row's own closing tag.
		parser.require(XmlPullParser.END_TAG, null, startTag());
		
		return info;
	} 

}
