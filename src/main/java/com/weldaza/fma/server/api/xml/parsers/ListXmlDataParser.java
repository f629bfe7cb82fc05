/*
 * Turns any single-item parser into a list parser by calling it once per child element.
 */
package com.weldaza.fma.server.api.xml.parsers;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ListXmlDataParser<T> implements XmlDataParser<List<T>> {

	private XmlDataParser<T> itemDataParser;

	public ListXmlDataParser(XmlDataParser<T> itemDataParser) {
		this.itemDataParser = itemDataParser;
	}

	@Override
	public List<T> parse(XmlPullParser parser) throws Exception {
		return parseList(parser, itemDataParser);
	}

	public static <T> List<T> parseList(XmlPullParser parser, XmlDataParser<T> itemDataParser) throws Exception {
		ArrayList<T> result = new ArrayList<>();
		// Expects the parser to sit on the container's start tag; the container's end tag stops
		// the loop, so an empty container gives an empty list.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			T item = itemDataParser.parse(parser);
			result.add(item);
		}
		return result;
	}
	
}
