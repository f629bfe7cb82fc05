package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Time;

import org.xmlpull.v1.XmlPullParser;

public class TimeParser extends BaseXmlDataParser<Time> {

	private static TimeParser instance = new TimeParser();
	
	public static TimeParser getParser() {
		return instance;
	}
	
	public static ListXmlDataParser<Time> getListParser() {
		return new ListXmlDataParser<Time>(instance);
	}
	
	// Time entries carry no child tags; the element's text is the date itself
	@Override
	public Time parse(XmlPullParser parser) throws Exception {
		String name = parser.getName();

		Time time = new Time();
		time.setDateTime( parseDate(safeNextText(parser)) );
		
		return time;
	}

}
