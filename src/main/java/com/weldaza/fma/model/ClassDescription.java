/*
 * Serializable description of a kind of class: its name, text, prerequisites, notes, last update
 * time, and the program and session type it belongs to. Every field is boxed or a reference, so
 * any value the server leaves out stays null.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

public class ClassDescription implements Serializable {
	private static final long serialVersionUID = -8533326180951740377L;

	private Integer id;
	private String name;
	private String description;
	private String prereq;
	private String notes;
	private Date lastUpdated;
	private Program program;
	private SessionType sessionType;

	public ClassDescription() {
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrereq() {
		return prereq;
	}

	public void setPrereq(String prereq) {
		this.prereq = prereq;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public Program getProgram() {
		return program;
	}

	public void setProgram(Program program) {
		this.program = program;
	}

	public void setSessionType(SessionType sessionType) {
		this.sessionType = sessionType;
	}

	@Override
	public String toString() {
		// Lists fields for logging; the description text is not among them, and the program and
		// session type print through their own toString.
		return "ClassDescription [id=" + id + ", name=" + name + ", prereq=" + prereq + ", notes=" + notes
				+ ", lastUpdated=" + lastUpdated + ", program=" + program + ", sessionType=" + sessionType + "]";
	}
}
