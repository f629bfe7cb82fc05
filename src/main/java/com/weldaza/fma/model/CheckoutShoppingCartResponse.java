/*
 * Carries the result of a shopping cart checkout: the classes, enrollments and appointments it
 * touched and the resulting cart, plus the status and message inherited from the superclass. It
 * translates two known payment error texts into string resources. It can also pull the server's
 * calculated cart total out of a total-mismatch message.
 */
package com.weldaza.fma.model;

import com.weldaza.fma.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckoutShoppingCartResponse extends BaseMindBodyResponse {
	private List<ClassData> classes;
	private List<ClassSchedule> enrollments;
	private List<Appointment> appointments;
	private ShoppingCart shoppingCart;
	
	public List<ClassData> getClasses() {
		return classes;
	}
	public void setClasses(List<ClassData> classes) {
		this.classes = classes;
	}
	public List<Appointment> getAppointments() {
		return appointments;
	}
	public void setAppointments(List<Appointment> appointments) {
		this.appointments = appointments;
	}
	public List<ClassSchedule> getEnrollments() {
		return enrollments;
	}
	public void setEnrollments(List<ClassSchedule> enrollments) {
		this.enrollments = enrollments;
	}
	public ShoppingCart getShoppingCart() {
		return shoppingCart;
	}
	public void setShoppingCart(ShoppingCart shoppingCart) {
		this.shoppingCart = shoppingCart;
	}
	@Override
	public int getHumanizedMessageResource() {
		// Pattern.matches needs the whole message to match; for example "Payment 1 must have a
		// positive amount." maps to mbo_checkout_error, while other messages fall through to the
		// next check and finally to the superclass mapping.
		if (Pattern.matches("Payment (.*) must have a positive amount.", getMessage())) {
			return R.string.mbo_checkout_error;
		} else if (Pattern.matches("Payment method  does not allow for payments greater than .*", getMessage())) {
			return R.string.mbo_checkout_error_invalid;
		} else {
			return super.getHumanizedMessageResource();
		}
	}
	
	/**
	 * Returns the server's calculated total, not the difference, and only when the message reports
	 * a mismatch of under 0.5; in every other case it returns zero.
	 */
	public BigDecimal getPennyDiff() {
		Pattern priceError = Pattern.compile("The input payment total \\((.*)\\) does not match the calculated total \\((.*)\\) for the entire cart.");
		Matcher matcher = priceError.matcher(getMessage());

		// matches() requires the entire message to fit the pattern, after which groups 1 and 2
		// hold the submitted and calculated totals as text.
		if (matcher.matches()) {
			String total = matcher.group(1);
			String calculatedTotal = matcher.group(2);
			if (total != null && total.length() > 0 && calculatedTotal != null && calculatedTotal.length() > 0) {
				BigDecimal totalDecimal = BigDecimal.ZERO;
				BigDecimal calculateTotalDecimal = BigDecimal.ZERO;
				// If the first parse fails neither value is set, and if the second fails the
				// calculated total stays zero; either way the method ends up returning zero.
				try {
					totalDecimal = new BigDecimal(total);
					calculateTotalDecimal = new BigDecimal(calculatedTotal);
				} catch (NumberFormatException e) {
					// Bad numbers are ignored; the values parsed so far are kept.
				}
				
				// Example: totals 10.00 and 10.01 differ by 0.01, which is under 0.5, so 10.01 is
				// returned; totals 10.00 and 10.75 differ by 0.75 and give zero.
				if(calculateTotalDecimal.subtract(totalDecimal).abs().compareTo(BigDecimal.valueOf(.5)) < 0) {
					return calculateTotalDecimal;
				}
			}
		}
		return BigDecimal.ZERO;
	}
	
	@Override
	public String toString() {
		return "CheckoutShoppingCartResponse [classes=" + classes
				+ ", enrollments=" + enrollments + ", appointments="
				+ appointments + ", shoppingCart=" + shoppingCart
				+ ", getStatus()=" + getStatus() + ", getMessage()="
				+ getMessage() + ", getXmlDetail()=" + getXmlDetail()
				+ ", getResultCount()=" + getResultCount()
				+ ", getCurrentPageIndex()=" + getCurrentPageIndex()
				+ ", getTotalPageCount()=" + getTotalPageCount() + "]";
	}
}
