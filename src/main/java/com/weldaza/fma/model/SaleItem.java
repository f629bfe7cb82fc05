/*
 * Holds one line of a sale, linked back to its Sale, with amounts typed as Number so the concrete
 * numeric type is up to the caller. Its natural order sorts items by their sale's date and time,
 * newest first.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class SaleItem implements Serializable, Comparable<SaleItem> {

	private static final long serialVersionUID = -6789097904969719734L;
	private Sale sale;
	private String description;
	private Number price;
	private Number amountPaid;
	private Number discount;
	private Number tax;
	private Boolean returned;
	private Integer quantity;
	
	public SaleItem() {
		super();
	}
	public Sale getSale() {
		return sale;
	}
	public void setSale(Sale sale) {
		this.sale = sale;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Number getPrice() {
		return price;
	}
	public void setPrice(Number price) {
		this.price = price;
	}
	public Number getAmountPaid() {
		return amountPaid;
	}
	public void setAmountPaid(Number amountPaid) {
		this.amountPaid = amountPaid;
	}
	public Number getDiscount() {
		return discount;
	}
	public void setDiscount(Number discount) {
		this.discount = discount;
	}
	public Number getTax() {
		return tax;
	}
	public void setTax(Number tax) {
		this.tax = tax;
	}
	public Boolean getReturned() {
		return returned;
	}
	public void setReturned(Boolean returned) {
		this.returned = returned;
	}
	public Integer getQuantity() {
		return quantity;
	}
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
	/**
	 * Compares the other item's sale time to this one's, reversing the usual order, so sorting a
	 * list puts the most recent sale first; both items need a non-null sale, and the other item's
	 * sale time must be non-null, or this throws NullPointerException.
	 */
	@Override
	public int compareTo(SaleItem another) {
	    return another.sale.getSaleDateTime().compareTo(this.sale.getSaleDateTime());
	}
	 
	@Override
	public String toString() {
		// Embeds the linked sale's own toString output.
		return "SaleItem [sale=" + sale + ", description=" + description
				+ ", price=" + price + ", amountPaid=" + amountPaid
				+ ", discount=" + discount + ", tax=" + tax + ", returned="
				+ returned + ", quantity=" + quantity + "]";
	}

}
