/*
 * Serializable description of a kind of session: its id and name, the id and name of its program,
 * a text description and a default length. It has no Android dependencies, and ScheduleItem
 * parcels it through writeSerializable.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class SessionType implements Serializable {
	private static final long serialVersionUID = 2477803437307212845L;

	private Integer id;
	private String name;
	private Integer programID;
	private String programName;
	private String description;
	private Integer defaultTimeLength;

	public SessionType() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getProgramID() {
		return programID;
	}

	public void setProgramID(Integer programID) {
		this.programID = programID;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the default length of the session, in minutes
	 */
	public Integer getDefaultTimeLength() {
		return defaultTimeLength;
	}

	public void setDefaultTimeLength(Integer defaultTimeLength) {
		this.defaultTimeLength = defaultTimeLength;
	}

	@Override
	public String toString() {
		// The description is not included in this output.
		return "SessionType [id=" + id + ", name=" + name + ", programID=" + programID + ", programName="
				+ programName + ", defaultTimeLength=" + defaultTimeLength + "]";
	}
}
