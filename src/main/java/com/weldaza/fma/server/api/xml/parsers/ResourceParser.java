package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Resource;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds a Resource from ID and Name only. Other children are skipped.
 */
public class ResourceParser extends BaseXmlDataParser<Resource>{
	
	//
	// Resource XML tags 
	// 
	private static final String RESOURCE = "Resource";

	private static final String ID = "ID";
	private static final String NAME = "Name";
	
	private static ResourceParser instance = new ResourceParser();
	
	public static ResourceParser getParser() {
		return instance;
	}
	
	public static ListXmlDataParser<Resource> getListParser() {
		return new ListXmlDataParser<Resource>(instance);
	}
	

	@Override
	public Resource parse(XmlPullParser parser) throws Exception {
		// require the resource start tag to be next in the parser
		parser.require(XmlPullParser.START_TAG, null, RESOURCE);
		
		Resource resource = new Resource();
		
		// go through each tag looking for data until we reach the close tag
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			
			String currentTag = parser.getName();
			
			if (currentTag.equals(ID)) {
				resource.setId(parseInteger(safeNextText(parser)));
			} else if (currentTag.equals(NAME)) {
				resource.setName(safeNextText(parser));
			} else {
				skipElement(parser);
			}
			
		}
		
		parser.require(XmlPullParser.END_TAG, null, RESOURCE);
		
		return resource;
	} 

}
