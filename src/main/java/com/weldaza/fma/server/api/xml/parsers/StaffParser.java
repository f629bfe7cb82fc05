/*
 * Builds a Staff from one Staff element. Each known child is read as text and converted where
 * needed: the id as a long and isMale as a boolean. Unknown children are skipped. Nested callers
 * such as VisitParser use the shared getParser instance, and getListParser wraps it for staff
 * lists.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Staff;

import org.xmlpull.v1.XmlPullParser;

public class StaffParser extends BaseXmlDataParser<Staff> {

	private static StaffParser instance = new StaffParser();
	
	public static StaffParser getParser() {
		return instance;
	}
	
	public static ListXmlDataParser<Staff> getListParser() {
		return new ListXmlDataParser<Staff>(instance);
	}
	
	private static final String STAFF = "Staff";
	
	private static final String ID = "ID";
	private static final String NAME = "Name";
	private static final String FIRST_NAME = "FirstName";
	private static final String LAST_NAME = "LastName";
	private static final String BIO = "Bio";
	/**
	 * Element names are compared case-sensitively, so this must match the lowercase isMale
	 * exactly; IsMale would be skipped.
	 */
	private static final String IS_MALE = "isMale";
	private static final String IMAGE_URL = "ImageURL";
	
	@Override
	public Staff parse(XmlPullParser parser) throws Exception {
		// Requires the cursor on a Staff start tag, which is also why nested callers must pass the
		// parser exactly at that tag.
		parser.require(XmlPullParser.START_TAG, null, STAFF);

		Staff staff = new Staff();
		
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			
			if (name.equals(ID)) { 
				staff.setId( parseLong(safeNextText(parser)) );
			} else if (name.equals(NAME)) { 
				staff.setName( safeNextText(parser) );
			} else if (name.equals(FIRST_NAME)) { 
				staff.setFirstName( safeNextText(parser) );
			} else if (name.equals(LAST_NAME)) { 
				staff.setLastName( safeNextText(parser) );
			} else if (name.equals(BIO)) { 
				staff.setBio( safeNextText(parser) );
			} else if (name.equals(IS_MALE)) { 
				// The text is turned into the male flag by parseBoolean.
				staff.setMale( parseBoolean(safeNextText(parser)) );
			} else if (name.equals(IMAGE_URL)) { 
				staff.setImageUrl( safeNextText(parser) );
			} else {
				skipElement(parser);
			}
		}
		
		// Ensures the loop stopped on the matching Staff end tag.
		parser.require(XmlPullParser.END_TAG, null, STAFF);
		
		return staff;
	}

}
