/*
 * Parses the "Enrollments" element of a "GetEnrollmentsResult" reply into class schedules, drops
 * those EnrollmentsFilter flags, and stores the rest as the response's enrollments.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetEnrollmentsResponse;
import com.weldaza.fma.server.api.xml.helpers.EnrollmentsFilter;

import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetEnrollmentsResponseParser extends BaseMindBodyResponseParser<GetEnrollmentsResponse> {
	
	public static final String BASE_TAG = "GetEnrollmentsResult";
	
	// constants for parsing
	private static final String ENROLLMENTS = "Enrollments";
	private static GetEnrollmentsResponseParser instance = new GetEnrollmentsResponseParser();
	public static GetEnrollmentsResponseParser getParser() {
		return instance;
	}

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}

	@Override
	protected GetEnrollmentsResponse createResponseObject() {
		return new GetEnrollmentsResponse();
	}

	@Override
	protected boolean parseDataTag(String name, GetEnrollmentsResponse mindBodyResponse,
			XmlPullParser parser) throws Exception {
		boolean processed = false;
		if (name.equals(ENROLLMENTS)) {
			List<ClassSchedule> enrollments = ClassScheduleParser.getListParser().parse(parser);

			// Filtering changes the parsed list through its iterator, so the list parser must
			// return a list that supports removal. The surviving schedules keep their parsed
			// order.
			Iterator<ClassSchedule> it = enrollments.iterator();
			while(it.hasNext()){
				ClassSchedule enroll = it.next();
				if(EnrollmentsFilter.shouldRemoveClassSchedule(enroll))
					it.remove();
			}

			mindBodyResponse.setEnrollments(enrollments);
			// Set to true whenever the tag matches, whether or not any enrollments remain.
			processed = true;
		}
		return processed;
	}
}
