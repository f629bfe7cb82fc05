/*
 * Parses an AddOrUpdateClientsResult element into a response holding one client. Common result and
 * paging fields come from the base parse. The Clients child is read as a list by the client list
 * parser, and its first entry becomes the response's client.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AddOrUpdateClientResponseParser extends
        BaseMindBodyResponseParser<AddOrUpdateClientResponse> {

    /** Singleton pattern **/
    private static AddOrUpdateClientResponseParser instance = new AddOrUpdateClientResponseParser();

    public static AddOrUpdateClientResponseParser getParser() {
        return instance;
    }

    private static final String BASE_TAG = "AddOrUpdateClientsResult";
    @Override
    public String getBaseTag() { return BASE_TAG; }

    /* Base Attributes */
    private static final String CLIENT = "Clients";

    @Override
    protected AddOrUpdateClientResponse createResponseObject() {
        return new AddOrUpdateClientResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, AddOrUpdateClientResponse mindBodyResponse,
            XmlPullParser parser) throws Exception {
        // Only the first parsed client is kept; an empty Clients element makes get(0) throw
        // IndexOutOfBoundsException.
        if (tagName.equals(CLIENT)) {
            // parsing Clients list,
            // finally, we need single client as result
            List<Client> clients = ClientParser.getListParser().parse(parser);
            // XXX: what if size > 1?
            Client client = clients.get(0);
            mindBodyResponse.setClient(client);
            return true;
        } else {
            // Other tags fall back to being skipped by the base parse.
            return false;
        }
    }

}
