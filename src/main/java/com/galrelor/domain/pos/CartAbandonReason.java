/*
 * Reason record for leaving a cart; each fluent setter stores a fixed label in Reason and the
 * caller's text in Detail.
 */
package com.galrelor.domain.pos;

public class CartAbandonReason {
	
	public String Reason;
	public String Detail;
	
	public CartAbandonReason() {
		
	}

	public CartAbandonReason setAsReset(String detail) {
		Reason = "Reset";
		Detail = detail;
		return this;
	}

	public CartAbandonReason setAsAbandon(String detail) {
		Reason = "Abandon";
		Detail = detail;
		return this;
	}
}
