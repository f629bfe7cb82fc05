/*
 * Parses the "Programs" element of a "GetProgramsResult" reply, drops programs by schedule type,
 * and stores the rest on the response.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetProgramsResponse;
import com.weldaza.fma.model.Program;

import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetProgramsResponseParser extends BaseMindBodyResponseParser<GetProgramsResponse> {

	public static final String BASE_TAG = "GetProgramsResult";
	private static final String PROGRAMS = "Programs";
	private static GetProgramsResponseParser instance = new GetProgramsResponseParser();
	public static GetProgramsResponseParser getParser(){
		return instance;
	}

	@Override
	protected GetProgramsResponse createResponseObject() {
		return new GetProgramsResponse();
	}

	@Override
	protected boolean parseDataTag(String name, GetProgramsResponse mindBodyResponse,
			XmlPullParser parser) throws Exception {
		Program program;
		boolean isParsed = false;
		if (name.equals(PROGRAMS)) {
			List<Program> programList = ProgramParser.getListParser().parse(parser);

			// we do not support media or resources
			Iterator<Program> it = programList.iterator();
			while(it.hasNext()){
				program = it.next();
				// A program is removed when its schedule type is null, "Resource" or "Media". With
				// schedule types "Class", "Media" and null, only the "Class" program is kept.
				// Calling equals on the constant means these checks cannot throw on a null
				// schedule type.
				if(program.getScheduleType() == null || 
						"Resource".equals(program.getScheduleType()) ||
						"Media".equals(program.getScheduleType()))
					it.remove();
			}

			mindBodyResponse.setPrograms(programList);
			// True for the Programs tag even if every program was removed.
			isParsed = true;
		}

		return isParsed;
	}

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}
}
