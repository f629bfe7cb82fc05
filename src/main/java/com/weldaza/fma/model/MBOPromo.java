/*
 * Stores one promotion's name and code, its discount values, usage limits and closing date, and
 * the catalog ids and names it applies to. Setters fill every field, but only the code, discounts
 * and ids have getters. The name, use counts, close date and category or program names are read
 * here only by toString.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A Mindbody promotion code and the discount it gives.
 */
public class MBOPromo implements Serializable {
	private static final long serialVersionUID = -2074339457960066512L;

	private String promotionName;
	private String promotionCode;
	/**
	 * discPerc and discAmt are nullable Doubles, one for each form of discount. Their getters
	 * return null when unset, so arithmetic on them unboxes and throws NullPointerException
	 * without a null check.
	 */
	private Double discPerc;
	private Double discAmt;
	private Integer maxNumberOfUses;
	private Integer daysFromCloseDate;
	/**
	 * categoryID, productID, supplierID and programID are Long wrappers that stay null until set,
	 * so unlike primitives they can report that no value was given.
	 */
	private Long categoryID;
	private String categoryName;
	private Long productID;
	private Long supplierID;
	private Long programID;
	private String programName;
	private Integer numPromoUsed;
	private Date closeDate;

	public void setPromotionName(String promotionName) {
		this.promotionName = promotionName;
	}

	public String getPromotionCode() {
		return promotionCode;
	}

	public void setPromotionCode(String promotionCode) {
		this.promotionCode = promotionCode;
	}

	public Double getDiscPerc() {
		return discPerc;
	}

	public void setDiscPerc(Double discPerc) {
		this.discPerc = discPerc;
	}

	public Double getDiscAmt() {
		return discAmt;
	}

	public void setDiscAmt(Double discAmt) {
		this.discAmt = discAmt;
	}

	public void setMaxNumberOfUses(Integer maxNumberOfUses) {
		this.maxNumberOfUses = maxNumberOfUses;
	}

	public void setDaysFromCloseDate(Integer daysFromCloseDate) {
		this.daysFromCloseDate = daysFromCloseDate;
	}

	public Long getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(Long categoryID) {
		this.categoryID = categoryID;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public Long getProductID() {
		return productID;
	}

	public void setProductID(Long productID) {
		this.productID = productID;
	}

	public Long getSupplierID() {
		return supplierID;
	}

	public void setSupplierID(Long supplierID) {
		this.supplierID = supplierID;
	}

	public Long getProgramID() {
		return programID;
	}

	public void setProgramID(Long programID) {
		this.programID = programID;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public void setNumPromoUsed(Integer numPromoUsed) {
		this.numPromoUsed = numPromoUsed;
	}

	public void setCloseDate(Date closeDate) {
		this.closeDate = closeDate;
	}

	@Override
	public String toString() {
		// Leaves out maxNumberOfUses, daysFromCloseDate, categoryName, programName and
		// numPromoUsed, so a logged promo does not show its usage limits or names.
		return "MBOPromo [promotionName=" + promotionName + ", promotionCode=" + promotionCode
                + ", discPerc=" + discPerc
				+ ", discAmt=" + discAmt + ", categoryID=" + categoryID + ", productID=" + productID + ", supplierID="
				+ supplierID + ", programID=" + programID + ", closeDate=" + closeDate + "]";
	}
}
