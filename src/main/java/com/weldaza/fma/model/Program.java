/*
 * Holds one program's id, name and schedule type from the programs answer; name has no getter and
 * appears only in toString.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class Program implements Serializable {
	/**
	 * Pinned so serialized copies stay readable across builds.
	 */
	private static final long serialVersionUID = -1705843617405962512L;

	private Integer id;
	private String name;
	private String scheduleType;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(String scheduleType) {
		this.scheduleType = scheduleType;
	}

	@Override
	public String toString() {
		return "Program [id=" + id + ", name=" + name + ", scheduleType=" + scheduleType + "]";
	}
}
