/*
 * Reads one Row element into a LiabilityInfo: showLiability becomes the boolean enabled flag and
 * liability becomes the copy text, with any other child skipped. getListParser wraps the shared
 * instance in a new ListXmlDataParser for a container of rows.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.LiabilityInfo;

import org.xmlpull.v1.XmlPullParser;

public class LiabilityInfoParser extends BaseXmlDataParser<LiabilityInfo> {

    private static LiabilityInfoParser instance = new LiabilityInfoParser();
    private static final String ROW = "Row";
    /**
     * These names start lowercase and are compared with equals, so a ShowLiability element would
     * not match and would be skipped.
     */
    private static final String showLiability = "showLiability";
    private static final String liability= "liability";

    public static ListXmlDataParser<LiabilityInfo> getListParser() {
        return new ListXmlDataParser<>(instance);
    }
    
    protected String startTag() {
        return ROW;
    }

	@Override
	public LiabilityInfo parse(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, null, startTag());
		LiabilityInfo liabilityInfo = new LiabilityInfo();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String tag = parser.getName();
			if (tag.equals(showLiability)) {
				liabilityInfo.setEnabled(parseBoolean(safeNextText(parser)));
			} else if(tag.equals(liability)) {
				liabilityInfo.setLiabilityCopy(safeNextText(parser));
			} else {
                skipElement(parser);
            }
		}
		parser.require(XmlPullParser.END_TAG, null, startTag());
		return liabilityInfo;
	}
}
