/*
 * Turns one ShoppingCart element into a ShoppingCart. It reads scalar totals as doubles and hands
 * the nested CartItems element to CartItemParser's list parser. Unlike parsers driven by
 * startTag(), this one hard-codes the ShoppingCart name for both its opening and closing checks.
 * The instance is shared through getParser, and getListParser wraps it for cart lists.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ShoppingCart;

import org.xmlpull.v1.XmlPullParser;

public class ShoppingCartParser extends BaseXmlDataParser<ShoppingCart> {

	private static ShoppingCartParser instance = new ShoppingCartParser();
	
	public static ShoppingCartParser getParser() {
		return instance;
	}
	
	public static ListXmlDataParser<ShoppingCart> getListParser() {
		return new ListXmlDataParser<ShoppingCart>(instance);
	}
	
	private static final String SHOPPING_CART = "ShoppingCart";
	
	private static final String SHOPPING_CART_ID = "ID";
	private static final String CART_ITEMS = "CartItems";
	private static final String SUB_TOTAL = "SubTotal";
	private static final String DISCOUNT_TOTAL = "DiscountTotal";
	private static final String TAX_TOTAL = "TaxTotal";
	private static final String GRAND_TOTAL = "GrandTotal";
	private static final String ACTION = "Action";

	@Override
	public ShoppingCart parse(XmlPullParser parser) throws Exception {
		// The element name is fixed here, so a subclass cannot retarget it by overriding
		// startTag().
		parser.require(XmlPullParser.START_TAG, null, SHOPPING_CART);

		ShoppingCart shoppingCart = new ShoppingCart();
		
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			
			if (name.equals(SHOPPING_CART_ID)) { 
				// The cart id is kept as raw text, not converted to a number.
				shoppingCart.setShoppingCartID( safeNextText(parser) );
			} else if (name.equals(CART_ITEMS)) { 
				// Delegates the whole CartItems subtree. The list parser must return with the
				// cursor on the CartItems end tag so the next nextTag reaches the following
				// sibling.
				shoppingCart.setCartItems( CartItemParser.getListParser().parse(parser) );
			} else if (name.equals(SUB_TOTAL)) { 
				shoppingCart.setSubTotal( parseDouble(safeNextText(parser)) );
			} else if (name.equals(DISCOUNT_TOTAL)) { 
				shoppingCart.setDiscountTotal( parseDouble(safeNextText(parser)) );
			} else if (name.equals(TAX_TOTAL)) { 
				shoppingCart.setTaxTotal( parseDouble(safeNextText(parser)) );
			} else if (name.equals(GRAND_TOTAL)) { 
				shoppingCart.setGrandTotal( parseDouble(safeNextText(parser)) );
			} else if (name.equals(ACTION)) { 
				shoppingCart.setAction( safeNextText(parser) );
			} else {
				// Skips any unrecognised child together with all of its content.
				skipElement(parser);
			}

		}
		
		// Verifies that parsing ended on the cart's own closing tag.
		parser.require(XmlPullParser.END_TAG, null, SHOPPING_CART);
		
		return shoppingCart;
	}

}
