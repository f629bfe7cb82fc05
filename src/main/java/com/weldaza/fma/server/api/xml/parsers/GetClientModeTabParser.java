/*
 * Builds an MBOTab from one Row element by reading its direct children. These are the tab ID, name
 * and sort order, three booleans for reservation, enrollment and appointment, and two raw text
 * fields. Only a list parser is exposed, wrapping the private shared instance, so rows are read as
 * repeated elements.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.MBOTab;

import org.xmlpull.v1.XmlPullParser;

public class GetClientModeTabParser extends BaseXmlDataParser<MBOTab> {
	private static final String ROW = "Row",
			TAB_ID = "TabID",
			NAME = "Name",
			SORT_ORDER = "SortOrder",
			IS_RESERVATION = "IsReservation",
			IS_ENROLLMENT = "IsEnrollment",
			IS_APPOINTMENT = "IsAppointment",
			TYPE_GROUP_IDS = "TypeGroupIDs",
			TAB_DATA = "TabData";

	private static GetClientModeTabParser instance = new GetClientModeTabParser();

	public static ListXmlDataParser<MBOTab> getListParser() {
		return new ListXmlDataParser<MBOTab>(instance);
	}

	/**
	 * Supplies the root name that both require calls check, so a subclass could change it.
	 */
	protected String startTag() {
		return ROW;
	}

	@Override
	public MBOTab parse(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, null, startTag());

		MBOTab info = new MBOTab();

		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String tag = parser.getName();
			if (tag.equals(TAB_ID)) {
				info.setTabID(parseInteger(safeNextText(parser)));
			} else if (tag.equals(NAME)) {
				info.setName(safeNextText(parser));
			} else if (tag.equals(SORT_ORDER)) {
				// SortOrder goes through the two-argument parseInt with 0, unlike TabID, which
				// uses parseInteger.
				info.setSortOrder(parseInt(safeNextText(parser), 0));
			} else if (tag.equals(IS_RESERVATION)) {
				info.setIsReservation(parseBoolean(safeNextText(parser)));
			} else if (tag.equals(IS_ENROLLMENT)) {
				info.setIsEnrollment(parseBoolean(safeNextText(parser)));
			} else if (tag.equals(IS_APPOINTMENT)) {
				info.setIsAppointment(parseBoolean(safeNextText(parser)));
			} else if (tag.equals(TYPE_GROUP_IDS)) {
				// TypeGroupIDs text is stored unsplit through setProgramIDs.
				info.setProgramIDs(safeNextText(parser));
			} else if (tag.equals(TAB_DATA)) {
				info.setData(safeNextText(parser));
			} else {
				// Unknown children are skipped whole so the loop reaches the next sibling.
				skipElement(parser);
			}
		}

		parser.require(XmlPullParser.END_TAG, null, startTag());
		return info;
	}
}
