/*
 * Describes one tab: its ID, display name, sort position, program IDs and a free-form data string.
 * It also holds three nullable Booleans that getTabType reduces to a single MBOTabType. The flag
 * getters report null as false, and the copy constructor reads through those getters.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class MBOTab implements Serializable {
	private static final long serialVersionUID = -4172590285994167917L;
	/**
	 * These values are the results of getTabType; link is the fallback when no flag is true.
	 */
	public enum MBOTabType { 
		reservation,
		enrollment,
		appointment,
		link
	}

	private Integer tabID;
	private String name;
	/**
	 * Primitive, so an unset sort order is 0 rather than null.
	 */
	private int sortOrder;
	private Boolean isReservation;
	private Boolean isEnrollment;
	private Boolean isAppointment;
	private String programIDs;
	private String data;

	public MBOTab() {
		super();
	}
	/**
	 * Copies field by field through the getters, so a null flag in otherTab becomes FALSE in the
	 * copy; otherTab must be non-null.
	 */
	public MBOTab(MBOTab otherTab) {
		tabID = otherTab.getTabID();
		name = otherTab.getName();
		sortOrder = otherTab.getSortOrder();
		isReservation = otherTab.getIsReservation();
		isEnrollment = otherTab.getIsEnrollment();
		isAppointment = otherTab.getIsAppointment();
		programIDs = otherTab.getProgramIDs();
		data = otherTab.getData();
	}
	public Integer getTabID() {
		return tabID;
	}
	public void setTabID(Integer tabID) {
		this.tabID = tabID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	public Boolean getIsReservation() {
		return isReservation == null ? false : isReservation;
	}
	public void setIsReservation(Boolean isReservation) {
		this.isReservation = isReservation;
	}
	public Boolean getIsEnrollment() {
		return isEnrollment == null ? false : isEnrollment;
	}
	public void setIsEnrollment(Boolean isEnrollment) {
		this.isEnrollment = isEnrollment;
	}
	public Boolean getIsAppointment() {
		return isAppointment == null ? false : isAppointment;
	}
	public void setIsAppointment(Boolean isAppointment) {
		this.isAppointment = isAppointment;
	}
	public String getProgramIDs() {
		return programIDs;
	}
	public void setProgramIDs(String programIDs) {
		this.programIDs = programIDs;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	/**
	 * Checks the flags in a fixed order, reservation then appointment then enrollment, so the
	 * first true one wins: a tab with both isAppointment and isEnrollment true is an appointment
	 * tab, and a tab with no true flag is a link.
	 */
	public MBOTabType getTabType() {
		if(isReservation != null && isReservation) {
			return MBOTabType.reservation;
		} else if(isAppointment != null && isAppointment) {
			return MBOTabType.appointment;
		} else if(isEnrollment != null && isEnrollment) {
			return MBOTabType.enrollment;
		} else {
			return MBOTabType.link;
		}
	}
	
	@Override
	public String toString() {
		return "MBOTab [tabID=" + tabID + ", name=" + name + ", sortOrder="
				+ sortOrder + ", isReservation=" + isReservation
				+ ", isEnrollment=" + isEnrollment + ", isAppointment="
				+ isAppointment + ", programIDs=" + programIDs + ", data="
				+ data + "]";
	}
}
