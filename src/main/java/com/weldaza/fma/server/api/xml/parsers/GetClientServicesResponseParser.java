/*
 * Parses the "ClientServices" element of a "GetClientServicesResult" reply into client services,
 * removes those GetClientServicesFilter flags, and stores the rest on the response. The filter
 * pass runs on the parsed list before the setter, so the response never receives a flagged
 * service.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClientService;
import com.weldaza.fma.model.GetClientServicesResponse;
import com.weldaza.fma.server.api.xml.helpers.GetClientServicesFilter;

import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetClientServicesResponseParser extends
        BaseMindBodyResponseParser<GetClientServicesResponse> {

    public static final String BASE_TAG = "GetClientServicesResult";
    private static final String CLIENT_SERVICES = "ClientServices";
    private static GetClientServicesResponseParser instance = new GetClientServicesResponseParser();
    public static GetClientServicesResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected GetClientServicesResponse createResponseObject() {
        return new GetClientServicesResponse();
    }

    @Override
    protected boolean parseDataTag(String name,
            GetClientServicesResponse mindBodyResponse, XmlPullParser parser)
            throws Exception {
        boolean processed = false;
        if (name.equals(CLIENT_SERVICES)) {
            List<ClientService> clientServices = ClientServiceParser.getListParser().parse(parser);
            // Removal goes through the iterator so the loop can delete while it walks the list.
            // The parsed list must therefore allow removal.
            Iterator<ClientService> it = clientServices.iterator();
            while (it.hasNext()) {
                ClientService clientServiceData = it.next();
                if (GetClientServicesFilter
                        .shouldRemoveClientService(clientServiceData)) {
                    it.remove();
                }
            }
            mindBodyResponse.setClientServices(clientServices);
            // True for the ClientServices tag even when every service was filtered out and the
            // stored list is empty.
            processed = true;
        }
        return processed;
    }
}
