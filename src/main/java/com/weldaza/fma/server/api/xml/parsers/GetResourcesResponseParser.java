/*
 * Parses the "Resources" element of a "GetResourcesResult" reply into resources and stores them on
 * the response. parseDataTag gets the tag name and the element parser only through the overridable
 * getListTag and listParser methods. A subclass can therefore change either one without touching
 * the parsing step.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetResourcesResponse;
import com.weldaza.fma.model.Resource;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetResourcesResponseParser extends BaseMindBodyResponseParser<GetResourcesResponse> {

	private static final String BASE_TAG = "GetResourcesResult";
	private static final String RESOURCES = "Resources";
	private static GetResourcesResponseParser instance = new GetResourcesResponseParser();
	
	public static GetResourcesResponseParser getParser(){
		return instance;
	}
	
	@Override
	public String getBaseTag()  {
		return BASE_TAG;
	}
	
	protected String getListTag() {
		return RESOURCES;
	}
	
	@Override
	protected GetResourcesResponse createResponseObject() {
		return new GetResourcesResponse();
	}
	
	/**
	 * Default element parser, returning a ListXmlDataParser that turns the matched element into a
	 * list of Resource items.
	 */
	protected ListXmlDataParser<Resource> listParser(){
		return ResourceParser.getListParser();
	}
	
	@Override
	protected boolean parseDataTag(String name, GetResourcesResponse mindBodyResponse,
			XmlPullParser parser) throws Exception {
		
		List<Resource> resources;
		boolean isParsed = false;
		if (name.equals(getListTag())) {
			resources = listParser().parse(parser);
			
			mindBodyResponse.setResources(resources);
			isParsed = true;
		}
		
		return isParsed;
	}
	
}
