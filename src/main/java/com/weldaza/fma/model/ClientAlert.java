/*
 * A named alert on a client, sorted by its name: getType reports a missing-billing alert when the
 * name contains "billing" in any letter case, and OTHER otherwise.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * A site client alert, as returned by the studio billing info required query.
 */
public class ClientAlert implements Serializable {
	private static final long serialVersionUID = -6296430335521062151L;

	public enum ClientAlertType {
		MISSING_BILLING_INFO,
		OTHER
	}

	private Integer id;
	private String name;

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ClientAlertType getType() {
		// Lower-cases with Locale.US so the match does not depend on the device locale; a null
		// name gives OTHER.
		if (name != null && name.toLowerCase(Locale.US).contains("billing")) {
			return ClientAlertType.MISSING_BILLING_INFO;
		}
		return ClientAlertType.OTHER;
	}

	@Override
	public String toString() {
		return "ClientAlert [id=" + id + ", name=" + name + "]";
	}
}
