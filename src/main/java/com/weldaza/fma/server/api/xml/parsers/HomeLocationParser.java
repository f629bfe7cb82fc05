/*
 * Reuses LocationParser to read Location data, returning HomeLocation as its start tag; the list
 * parser wraps the shared instance in a raw ListXmlDataParser, hence the unchecked suppression.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Location;

public class HomeLocationParser extends LocationParser {

    private static HomeLocationParser instance =  new HomeLocationParser();
    private static final String HOME_LOCATION = "HomeLocation";

    public static LocationParser getParser() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public static ListXmlDataParser<Location> getListParser() {
        return new ListXmlDataParser(instance);
    }
    
    @Override
    protected String startTag() {
        return HOME_LOCATION;
    }
}
