/*
 * Serializable record of one sale: its id, its time, date and combined date-time as three separate
 * Date fields, and its Location, with a toString that prints all five.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

public class Sale implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized Sale data readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = -4636171890214658290L;

	private Long saleId;
	private Date saleTime;
	private Date saleDate;
	private Date saleDateTime;
	private Location location;

	public void setSaleId(Long saleId) {
		this.saleId = saleId;
	}

	public void setSaleTime(Date saleTime) {
		this.saleTime = saleTime;
	}

	public Date getSaleDate() {
		return saleDate;
	}

	public void setSaleDate(Date saleDate) {
		this.saleDate = saleDate;
	}

	public Date getSaleDateTime() {
		return saleDateTime;
	}

	public void setSaleDateTime(Date saleDateTime) {
		this.saleDateTime = saleDateTime;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	@Override
	public String toString() {
		// The location is printed through Location's own toString, and any null field appears as
		// the text "null".
		return "Sale [saleId=" + saleId + ", saleTime=" + saleTime + ", saleDate=" + saleDate + ", saleDateTime="
				+ saleDateTime + ", location=" + location + "]";
	}
}
