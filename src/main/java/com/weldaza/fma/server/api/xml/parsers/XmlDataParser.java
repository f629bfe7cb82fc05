/*
 * Contract for each element parser: read one element from a pull parser positioned on it and
 * return the built object.
 */
package com.weldaza.fma.server.api.xml.parsers;

import org.xmlpull.v1.XmlPullParser;

public interface XmlDataParser<T> {

	public T parse(XmlPullParser parser) throws Exception;
	
}
