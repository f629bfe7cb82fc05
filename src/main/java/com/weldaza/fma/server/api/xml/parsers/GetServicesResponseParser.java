/*
 * Turns the Services element of a GetServicesResult response into a list of Service objects and
 * stores it on a fresh GetServicesResponse. The shared singleton hands the element to the list
 * parser from ServiceParser. When GetServicesFilter reports that filtering is on, it then drops
 * each service the filter flags before the list is stored.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.server.api.xml.helpers.GetServicesFilter;

import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetServicesResponseParser extends BaseMindBodyResponseParser<GetServicesResponse> {

    private static GetServicesResponseParser instance = new GetServicesResponseParser();
    private static final String BASE_TAG = "GetServicesResult";
    private static final String SERVICES = "Services";

    public static GetServicesResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    protected String getListTag() {
        return SERVICES;
    }

    @Override
    protected GetServicesResponse createResponseObject() {
        return new GetServicesResponse();
    }

    protected ListXmlDataParser<Service> listParser() {
        return ServiceParser.getListParser();
    }

    @Override
    protected boolean parseDataTag(String tag, GetServicesResponse response, XmlPullParser parser) throws Exception {
        boolean isTagHandled = false;
        // Only the Services element is consumed here; for any other tag nothing is read and false
        // is returned.
        if (tag.equals(getListTag())) {
            List<Service> result = listParser().parse(parser);
            if (GetServicesFilter.shouldApplyFilter()) {
                // Removal goes through the iterator so the list can shrink while it is being
                // walked; removing through the list itself mid-walk would typically throw
                // ConcurrentModificationException.
                Iterator<Service> iterator = result.iterator();
                while (iterator.hasNext()) {
                    Service item = iterator.next();
                    if (GetServicesFilter.shouldRemoveService(item)) {
                        iterator.remove();
                    }
                }
            }
            response.setServices(result);
            isTagHandled = true;
        }
        return isTagHandled;
    }
}
