/*
 * Maps one SessionType element into a SessionType object by reading its children in a nextTag
 * loop. Ids are converted with parseInteger and text fields are taken as read. getParser hands out
 * one shared instance for nested use, and getListParser wraps that same instance for lists of
 * session types.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.SessionType;

import org.xmlpull.v1.XmlPullParser;

public class SessionTypeParser extends BaseXmlDataParser<SessionType> {

	private static SessionTypeParser instance = new SessionTypeParser();
	
	/**
	 * Returns the single static instance, so callers share it rather than creating new parsers.
	 */
	public static SessionTypeParser getParser() {
		return instance;
	}
	
	/**
	 * Builds a new list wrapper on every call, each delegating to the shared instance.
	 */
	public static ListXmlDataParser<SessionType> getListParser() {
		return new ListXmlDataParser<SessionType>(instance);
	}
	
	private static final String SESSION_TYPE = "SessionType";
	
	private static final String ID = "ID";
	private static final String NAME = "Name";
	private static final String PROGRAM_ID = "ProgramID";
	private static final String PROGRAM_NAME = "ProgramName";
	private static final String VT_DESCRIPTION = "VTDescription";
	private static final String DESCRIPTION = "Description";
	private static final String DEFAULT_TIME_LENGTH = "DefaultTimeLength";

	protected String startTag() {
		return SESSION_TYPE;
	}
	
	@Override
	public SessionType parse(XmlPullParser parser) throws Exception {
		// The parser must already be on a SessionType start tag, or require throws.
		parser.require(XmlPullParser.START_TAG, null, startTag());

		SessionType sessionType = new SessionType();
		
		// Loops over direct children until the closing SessionType tag. Each handled branch must
		// consume its child through the child's end tag.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			
			if (name.equals(ID)) { 
				sessionType.setId( parseInteger(safeNextText(parser)) );
			} else if (name.equals(NAME)) { 
				sessionType.setName( safeNextText(parser) );
			} else if (name.equals(PROGRAM_ID)) { 
				sessionType.setProgramID( parseInteger(safeNextText(parser)) );
			} else if (name.equals(PROGRAM_NAME)) { 
				sessionType.setProgramName( safeNextText(parser) );
			} else if (name.equals(VT_DESCRIPTION) || name.equals(DESCRIPTION)) {
				sessionType.setDescription( safeNextText(parser) );
			} else if (name.equals(DEFAULT_TIME_LENGTH)) { 
				sessionType.setDefaultTimeLength( parseInteger(safeNextText(parser)) );
			} else {
				// Unknown children are skipped whole, keeping nested content from breaking the
				// loop.
				skipElement(parser);
			}

		}
		
		parser.require(XmlPullParser.END_TAG, null, startTag());
		
		return sessionType;
	}

}
