/*
 * Parses an AddClientsToEnrollmentsResult element. The inherited base parse reads the common
 * result and paging fields and passes each other child tag to parseDataTag. Only an Enrollments
 * child is handled here; it is read as a list of class schedules and stored on the response.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.model.ClassSchedule;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AddClientsToEnrollmentsResponseParser extends
        BaseMindBodyResponseParser<AddClientsToEnrollmentsResponse> {

    /** Singleton pattern **/
    private static AddClientsToEnrollmentsResponseParser instance = new AddClientsToEnrollmentsResponseParser();

    public static AddClientsToEnrollmentsResponseParser getParser() {
        return instance;
    }

    public static final String BASE_TAG = "AddClientsToEnrollmentsResult";

    /**
     * The base parse requires this tag at its opening and again at its closing tag, so any other
     * root element throws.
     */
    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    /* Base Attributes */
    private static final String ENROLLMENTS = "Enrollments";

    @Override
    protected AddClientsToEnrollmentsResponse createResponseObject() {
        return new AddClientsToEnrollmentsResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, AddClientsToEnrollmentsResponse mindBodyResponse,
            XmlPullParser parser) throws Exception {
        if (tagName.equals(ENROLLMENTS)) {
            // parsing Enrollments list
            List<ClassSchedule> enrollments = ClassScheduleParser.getListParser().parse(parser);
            mindBodyResponse.setEnrollments(enrollments);
            return true;
        } else {
            // Unrecognised tags are skipped whole by the base parse.
            return false;
        }
    }

}
