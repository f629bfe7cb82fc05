/*
 * Builds a CartItem from a CartItem element by matching each direct child by name. Item is
 * delegated to an item parser. Discount amount, action, ID and quantity are converted from text by
 * the base helpers. The appointment and ID-list children, along with any unknown tag, are consumed
 * without being stored.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.CartItem;

import org.xmlpull.v1.XmlPullParser;

public class CartItemParser extends BaseXmlDataParser<CartItem> {

    /** Singleton pattern **/
    private static CartItemParser instance = new CartItemParser();

    /**
     * The shared instance keeps no per-parse state.
     */
    public static CartItemParser getParser() {
        return instance;
    }

    public static ListXmlDataParser<CartItem> getListParser() {
        return new ListXmlDataParser<CartItem>(instance);
    }

    /* CartItem Attributes */
    private static final String CART_ITEM = "CartItem";
    private static final String ITEM = "Item";
    private static final String DISCOUNT_AMOUNT = "DiscountAmount";
    private static final String APPOINTMENTS = "Appointments";
    private static final String ENROLLMENT_IDS = "EnrollmentIDs";
    private static final String CLASS_IDS = "ClassIDs";
    private static final String COURSE_IDS = "CourseIDs";
    private static final String ACTION = "Action";
    private static final String ITEM_ID = "ID";
    private static final String QUANTITY = "Quantity";

    @Override
    public CartItem parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, CART_ITEM);
        CartItem item = new CartItem();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals(ITEM)) {
                // A new ItemParser is created for each Item element, and it receives the parser on
                // the Item start tag.
                item.setItem(new ItemParser().parse(parser));
            } else if (name.equals(DISCOUNT_AMOUNT)) {
                // Empty text gives null; non-numeric text throws NumberFormatException.
                item.setDiscountAmount(parseDouble(safeNextText(parser)));
            } else if (name.equals(APPOINTMENTS)) {
                // not used, consume the element
                skipElement(parser);
            } else if (name.equals(ENROLLMENT_IDS)) {
                // Enrollment, class and course ID lists are skipped with all their nested
                // children, so none of them reach the CartItem.
                skipElement(parser);
            } else if (name.equals(CLASS_IDS)) {
                skipElement(parser);
            } else if (name.equals(COURSE_IDS)) {
                skipElement(parser);
            } else if(name.equals(ACTION)){
                item.setAction(safeNextText(parser));
            }else if(name.equals(ITEM_ID)){
                // The ID tag maps to cartItemID; empty text leaves it null.
                item.setCartItemID(parseLong(safeNextText(parser)));
            }  else if(name.equals(QUANTITY)){
                // Quantity is a nullable Integer: empty text gives null, not zero.
                item.setQuantity(parseInteger(safeNextText(parser)));
            } else {
                // skip any other element
                skipElement(parser);
            }
        }
        // Fails unless the loop ended on the CartItem closing tag.
        parser.require(XmlPullParser.END_TAG, null, CART_ITEM);
        return item;
    }
}
