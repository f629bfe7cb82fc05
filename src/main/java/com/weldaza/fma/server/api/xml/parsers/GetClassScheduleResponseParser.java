/*
 * Reads the ClassSchedules child of a GetClassSchedulesResult response as a list through
 * ClassScheduleParser and keeps just its first entry on the response.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetClassScheduleResponse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetClassScheduleResponseParser extends BaseMindBodyResponseParser<GetClassScheduleResponse> {

	private static final String CLASS_SCHEDULES = "ClassSchedules";
	public static final String BASE_TAG = "GetClassSchedulesResult";

	private static GetClassScheduleResponseParser instance = new GetClassScheduleResponseParser();

	public static GetClassScheduleResponseParser getParser() {
		return instance;
	}

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}

	@Override
	protected GetClassScheduleResponse createResponseObject() {
		return new GetClassScheduleResponse();
	}

	/**
	 * Handles ClassSchedules alone and returns false for any other tag.
	 */
	@Override
	protected boolean parseDataTag(String tag, GetClassScheduleResponse response, XmlPullParser parser) throws Exception {
		boolean processed = false;
		// ClassSchedules
		if (tag.equals(CLASS_SCHEDULES)) {
			List<ClassSchedule> classSchedule = ClassScheduleParser.getListParser().parse(parser);
			// Only index 0 is stored: three parsed schedules yield the first one, while a null or
			// empty list stores null instead of throwing.
			response.setClassSchedule(classSchedule != null && classSchedule.size() > 0 ? classSchedule.get(0) : null);
			processed = true;
		}
		return processed;
	}

}
