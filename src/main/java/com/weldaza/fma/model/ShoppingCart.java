/*
 * Serializable holder of a checkout cart: the cart id, its CartItem list, the money totals as
 * Doubles and an action string. Values are set through setters, and toString prints every field.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.List;

/**
 * The Mindbody shopping cart returned by a checkout.
 */
public class ShoppingCart implements Serializable {
	private static final long serialVersionUID = -8190418003370914325L;

	private String shoppingCartID;
	/**
	 * The setter stores the list reference it is given, so later changes to the caller's list also
	 * show in this cart.
	 */
	private List<CartItem> cartItems;
	/**
	 * The totals are boxed Doubles, so an amount can be missing (null) rather than zero.
	 */
	private Double subTotal;
	private Double discountTotal;
	private Double taxTotal;
	private Double grandTotal;
	private String action;

	public void setShoppingCartID(String shoppingCartID) {
		this.shoppingCartID = shoppingCartID;
	}

	public void setCartItems(List<CartItem> cartItems) {
		this.cartItems = cartItems;
	}

	public void setSubTotal(Double subTotal) {
		this.subTotal = subTotal;
	}

	public void setDiscountTotal(Double discountTotal) {
		this.discountTotal = discountTotal;
	}

	public void setTaxTotal(Double taxTotal) {
		this.taxTotal = taxTotal;
	}

	public void setGrandTotal(Double grandTotal) {
		this.grandTotal = grandTotal;
	}

	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public String toString() {
		return "ShoppingCart [shoppingCartID=" + shoppingCartID + ", cartItems=" + cartItems + ", subTotal=" + subTotal
				+ ", discountTotal=" + discountTotal + ", taxTotal=" + taxTotal + ", grandTotal=" + grandTotal
				+ ", action=" + action + "]";
	}
}
