/*
 * Parses an AddClientsToClassesResult element. The inherited base parse reads the shared status,
 * message and paging fields, then hands every other child tag to parseDataTag. Here parseDataTag
 * accepts only Classes, which it fills through the ClassData list parser.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassData;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AddClientsToClassesResponseParser extends BaseMindBodyResponseParser<AddClientsToClassesResponse> {
    /** Singleton pattern **/
    private static AddClientsToClassesResponseParser instance = new AddClientsToClassesResponseParser();

    /**
     * The single instance holds only static constants, so one object serves every parse.
     */
    public static AddClientsToClassesResponseParser getParser() {
        return instance;
    }
    
    public static final String BASE_TAG = "AddClientsToClassesResult";
    @Override
    public String getBaseTag() { return BASE_TAG; }

    /* Base Attributes */
    private static final String CLASSES = "Classes";

    @Override
    protected AddClientsToClassesResponse createResponseObject() {
        return new AddClientsToClassesResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, AddClientsToClassesResponse mindBodyResponse,
            XmlPullParser parser) throws Exception {
        if (tagName.equals(CLASSES)) {
            // parsing Classes list
            List<ClassData> classes = ClassDataParser.getListParser().parse(parser);
            mindBodyResponse.setClasses(classes);
            return true;
        } else {
            // Returning false makes the base parse skip this element together with its children.
            return false;
        }
    }

}
