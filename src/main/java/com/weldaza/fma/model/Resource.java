/*
 * Holds one resource's id and name from the resources answer; name has no getter and shows only in
 * toString.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class Resource implements Serializable {
	private static final long serialVersionUID = 5190784416520954277L;

	private Integer id;
	private String name;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "Resource [id=" + id + ", name=" + name + "]";
	}
}
