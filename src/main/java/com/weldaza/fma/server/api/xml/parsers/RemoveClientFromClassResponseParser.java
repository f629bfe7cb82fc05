/*
 * Parses the result element of a remove-clients-from-classes call into a GetClassesResponse. It
 * supplies the base tag and the response object to BaseMindBodyResponseParser and handles only the
 * Classes child itself.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassesResponse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class RemoveClientFromClassResponseParser extends BaseMindBodyResponseParser<GetClassesResponse> {

	public static final String BASE_TAG = "RemoveClientsFromClassesResult";
	private static final String CLASSES = "Classes";
	
	private static RemoveClientFromClassResponseParser instance = new RemoveClientFromClassResponseParser();
	
	public static RemoveClientFromClassResponseParser getParser() {
		return instance;
	}
	
	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}

	@Override
	protected GetClassesResponse createResponseObject() {
		return new GetClassesResponse();
	}

	/**
	 * Returns true only for Classes, whose list ClassDataParser's list parser reads and stores on
	 * the response; for any other tag it returns false, meaning the tag was not handled here.
	 */
	@Override
	protected boolean parseDataTag(String currentTag, GetClassesResponse mindBodyResponse, XmlPullParser parser) throws Exception {
		boolean parsedData = false;
				
		if (currentTag.equals(CLASSES)) {
			List<ClassData> classes = ClassDataParser.getListParser().parse(parser);
			mindBodyResponse.setClasses(classes);
			
			parsedData = true;
		}
				
		return parsedData;
	}

}
