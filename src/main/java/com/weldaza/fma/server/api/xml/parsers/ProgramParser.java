package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Program;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds a Program from ID, Name and ScheduleType. Every other child is skipped.
 */
public class ProgramParser extends BaseXmlDataParser<Program>{
	
	//
	// Program XML tags 
	// 
	private static final String PROGRAM = "Program";

	private static final String ID = "ID";
	private static final String NAME = "Name";
	private static final String SCHEDULE_TYPE = "ScheduleType";
	
	private static ProgramParser instance = new ProgramParser();
	
	public static ProgramParser getParser() {
		return instance;
	}
	
	public static ListXmlDataParser<Program> getListParser() {
		return new ListXmlDataParser<Program>(instance);
	}
	

	@Override
	public Program parse(XmlPullParser parser) throws Exception {
		// require the program start tag to be next in the parser
		parser.require(XmlPullParser.START_TAG, null, PROGRAM);
		
		Program program = new Program();
		
		// go through each tag looking for data until we reach the close tag
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			
			String currentTag = parser.getName();
			
			if (currentTag.equals(ID)) {
				program.setId(parseInteger(safeNextText(parser)));
			} else if (currentTag.equals(NAME)) {
				program.setName(safeNextText(parser));
			} else if (currentTag.equals(SCHEDULE_TYPE)) {
				program.setScheduleType(safeNextText(parser));
			} else {
				skipElement(parser);
			}
			
		}
		
		parser.require(XmlPullParser.END_TAG, null, PROGRAM);
		
		return program;
	} 

}
