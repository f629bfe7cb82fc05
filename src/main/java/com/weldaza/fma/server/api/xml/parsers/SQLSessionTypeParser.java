/*
 * Keeps everything from SessionTypeParser except startTag(), which returns Row, and adds a list
 * parser built on this subclass's own shared instance.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.SessionType;

public class SQLSessionTypeParser extends SessionTypeParser {
	
	private static final String ROW = "Row";
	
	private static SQLSessionTypeParser instance = new SQLSessionTypeParser();
	
	public static ListXmlDataParser<SessionType> getListParser() {
		return new ListXmlDataParser<SessionType>(instance);
	}
	
	
	@Override
	protected String startTag() {
		return ROW;
	}

}
