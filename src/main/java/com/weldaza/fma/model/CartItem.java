/*
 * Serializable record of one cart line: its id, action, the service sold, a discount and a
 * quantity. Every field is boxed or a reference, so an absent value stays null.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A line of the Mindbody shopping cart.
 */
public class CartItem implements Serializable {
	private static final long serialVersionUID = 6400180358219716290L;

	private Long cartItemID;
	private String action;
	private Service item;
	private Double discountAmount;
	private Integer quantity;

	public void setCartItemID(Long cartItemID) {
		this.cartItemID = cartItemID;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setItem(Service item) {
		this.item = item;
	}

	public void setDiscountAmount(Double discountAmount) {
		this.discountAmount = discountAmount;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	@Override
	public String toString() {
		// Prints every field and nests the service's own toString; unset fields print as null.
		return "CartItem [cartItemID=" + cartItemID + ", action=" + action + ", item=" + item + ", discountAmount="
				+ discountAmount + ", quantity=" + quantity + "]";
	}
}
