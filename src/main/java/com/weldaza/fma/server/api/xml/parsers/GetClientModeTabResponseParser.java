/*
 * Turns the "Results" element of a "FunctionDataXmlResult" reply into the response's list of tabs.
 * When parseDataTag meets the list tag, it parses the tabs, sorts them with the response's
 * tab-order comparator, drops those the response judges invalid, and stores the rest. Callers get
 * the single shared instance from getParser.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.model.MBOTab;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the client mode tab result, using 'Results' as the output content list.
 */
public class GetClientModeTabResponseParser extends BaseMindBodyResponseParser<GetClientModeTabResponse> {
	/**
	 * Map Results list
	 */
	@Override
	protected boolean parseDataTag(String name, GetClientModeTabResponse mindBodyResponse,
			XmlPullParser parser) throws Exception {
		
		boolean processed = false;
		if(name.equals(getListTag())) {
			List<MBOTab> tabs = GetClientModeTabParser.getListParser().parse(parser);
			// Sorting runs before filtering, and removal keeps the remaining tabs in tab order.
			// The in-place sort and the iterator removal both need a modifiable list from the list
			// parser.
			Collections.sort(tabs, GetClientModeTabResponse.getComparatorByTabOrder());
			
			// Filter out tabs without valid data
            Iterator<MBOTab> iterator = tabs.iterator();
            while(iterator.hasNext()) {
                MBOTab tab = iterator.next();
                if (!GetClientModeTabResponse.hasValidData(tab)) {
                    iterator.remove();
                }
            }
            
            mindBodyResponse.setMboTabs(tabs);
			processed = true;
        }
		return processed;
	}

	private static final String BASE_TAG = "FunctionDataXmlResult";
	private static final String RESULTS = "Results";
	/**
	 * Created once when the class loads and returned by every getParser call.
	 */
	private static GetClientModeTabResponseParser instance = new GetClientModeTabResponseParser();
	public static GetClientModeTabResponseParser getParser() {
		return instance;
	}
	
	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}
	
	protected String getListTag() {
		return RESULTS;
	}
	
	
	@Override
	protected GetClientModeTabResponse createResponseObject() {
		return new GetClientModeTabResponse();
	}
}
