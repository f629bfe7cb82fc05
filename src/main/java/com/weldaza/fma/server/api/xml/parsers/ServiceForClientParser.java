/*
 * Reuses all of ServiceParser's field mapping but expects each record element to be named Row
 * instead of Service, since the inherited parse checks startTag() at both ends.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Service;

public class ServiceForClientParser extends ServiceParser {

	private static ServiceForClientParser instance = new ServiceForClientParser();
	
	public static ListXmlDataParser<Service> getListParser() {
		return new ListXmlDataParser<Service>(instance);
	}
	
	/**
	 * Because ServiceParser.parse calls startTag() for both its opening and closing require
	 * checks, overriding it changes both checks together.
	 */
	private static final String ROW = "Row"; 
		
	protected String startTag() {
		return ROW;
	}
	
}
