/*
 * Holds a liability flag and its text, written only through setters. With no getters, toString is
 * the only code here that reads them, printing null for either one when it is unset.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class LiabilityInfo implements Serializable {
	private static final long serialVersionUID = 3317712096522378170L;

	private Boolean enabled;
	private String liabilityCopy;

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public void setLiabilityCopy(String liabilityCopy) {
		this.liabilityCopy = liabilityCopy;
	}

	@Override
	public String toString() {
		return "LiabilityInfo [enabled=" + enabled + ", liabilityCopy=" + liabilityCopy + "]";
	}
}
