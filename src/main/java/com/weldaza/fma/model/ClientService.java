/*
 * Serializable record of one owned pricing option: its name, its payment, activation and
 * expiration dates, its program, and two counts. Callers fill it through setters and read it
 * through getters. The id and the program have setters but no getters, so they show only in
 * toString. The boxed fields can stay null when they are never set.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A pricing option (service) the client owns.
 */
public class ClientService implements Serializable {
	/**
	 * A fixed value, so serialized copies stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1520994719932356178L;

	private Long clientServiceId;
	private String name;
	private Date paymentDate;
	private Date activeDate;
	private Date expirationDate;
	private Program program;
	/**
	 * Boxed, so it can be null; getCurrent reads null as false.
	 */
	private Boolean current;
	/**
	 * Integer, so it can be null and callers must check before unboxing. The same holds for
	 * remaining.
	 */
	private Integer count;
	private Integer remaining;

	public void setClientServiceId(Long clientServiceId) {
		this.clientServiceId = clientServiceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getPaymentDate() {
		return paymentDate;
	}

	public void setPaymentDate(Date paymentDate) {
		this.paymentDate = paymentDate;
	}

	public Date getActiveDate() {
		return activeDate;
	}

	public void setActiveDate(Date activeDate) {
		this.activeDate = activeDate;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public void setProgram(Program program) {
		this.program = program;
	}

	/**
	 * Unboxing a null Boolean would throw, so null maps to false. For example, a service whose
	 * setCurrent was never called returns false.
	 */
	public boolean getCurrent() {
		return current == null ? false : current;
	}

	public void setCurrent(Boolean current) {
		this.current = current;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Integer getRemaining() {
		return remaining;
	}

	public void setRemaining(Integer remaining) {
		this.remaining = remaining;
	}

	@Override
	public String toString() {
		// Prints every field, including the id and program that have no getters. Null values print
		// as "null".
		return "ClientService [clientServiceId=" + clientServiceId + ", name=" + name + ", paymentDate=" + paymentDate
				+ ", activeDate=" + activeDate + ", expirationDate=" + expirationDate + ", program=" + program
				+ ", current=" + current + ", count=" + count + ", remaining=" + remaining + "]";
	}
}
