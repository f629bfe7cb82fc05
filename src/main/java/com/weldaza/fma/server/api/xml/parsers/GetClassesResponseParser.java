/*
 * Reads the Classes list of a GetClassesResult response through ClassDataParser. When filtering is
 * on, it drops the entries ClassesFilter flags, then stores the list on the response.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.server.api.xml.helpers.ClassesFilter;

import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetClassesResponseParser extends BaseMindBodyResponseParser<GetClassesResponse> {

	private static final String CLASSES = "Classes";
	public static final String BASE_TAG = "GetClassesResult";

	private static GetClassesResponseParser instance = new GetClassesResponseParser();
	/**
	 * Both flags live on the shared instance, so they hold whatever the most recent getParser call
	 * set.
	 */
	private boolean showWorkshops;
	private boolean filterClasses;

	/**
	 * Sets the flags and returns the same instance every time, so a later call with other
	 * arguments changes them for anyone still holding the parser.
	 */
	public static GetClassesResponseParser getParser( boolean filterClasses, boolean showWorkshops ) {
		instance.filterClasses = filterClasses;
		instance.showWorkshops = showWorkshops;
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

	@Override
	protected boolean parseDataTag(String tag, GetClassesResponse response, XmlPullParser parser) throws Exception {
		boolean processed = false;
		if (tag.equals(CLASSES)) {
			List<ClassData> classes = ClassDataParser.getListParser().parse(parser);

			// filter out classes that should be hidden
			if (filterClasses) {
				// Removing through the iterator lets entries go during the walk without a
				// ConcurrentModificationException; it requires a list that supports removal.
				Iterator<ClassData> iter = classes.iterator();
				while (iter.hasNext()) {
					ClassData classData = iter.next();
					if (ClassesFilter.shouldRemoveClass(classData, showWorkshops)) {
						iter.remove();
					}
				}
			}

			// With filterClasses false, the parsed list is stored unchanged.
			response.setClasses(classes);
			processed = true;
		}
		return processed;
	}

}
