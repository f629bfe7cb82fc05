/*
 * Locates the first element with a given name in an XML stream and hands it to an XmlDataParser.
 * It creates an Android pull parser over the reader, walks events until that start tag appears,
 * delegates parsing from there, and then detaches the input.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Xml;

import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;

public class XmlDataExtractor {

	/**
	 * Returns the delegate's result for the first start tag named fromTag. Returns null if the
	 * document ends without one. Only that first match is parsed.
	 */
	public static <T> T extract(Reader inputReader, String fromTag, XmlDataParser<T> xmlParser) throws Exception {

		T result = null;
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputReader);

		int eventType = parser.getEventType();
		boolean found = false;
		
		while (!found && eventType != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_TAG){
		
				String name = parser.getName();

				if (name.equals(fromTag)) {
					found = true;
					result = xmlParser.parse(parser);
				}
			}
			
			// Stops advancing once matched, because the delegate has already moved the cursor
			// through the element and the loop must exit.
			if (!found) {
				eventType = parser.next();
			}
		}
		
		// Clears the input so the parser drops its hold on the reader.
		parser.setInput(null);
		
		return result;
	}

	private static final String SPACES = "                                                                                      ";
	
	/**
	 * Returns the first howMany characters of SPACES, capped at its length. A negative count makes
	 * substring throw.
	 */
	private static String spaces(int howMany) {
		int len = SPACES.length();
		return SPACES.substring(0, Math.min(howMany, len));
	}

}
