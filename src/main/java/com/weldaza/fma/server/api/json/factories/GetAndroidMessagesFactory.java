/*
 * Maps a paged messages response into GetAndroidMessagesResponse: total, page_count, offset and
 * page as ints, and the messages value as a list of GCMMessage built by GCMMessageFactory. Absent
 * or null keys are skipped, and a null input gives a null result.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.GCMMessage;
import com.weldaza.fma.model.GetAndroidMessagesResponse;

import java.util.List;

import org.json.JSONObject;

public class GetAndroidMessagesFactory implements ModelFactory<GetAndroidMessagesResponse> {

    private static GetAndroidMessagesFactory factory = new GetAndroidMessagesFactory();

    private static final String OFFSET_JSON_FIELD = "offset";
    private static final String PAGE_COUNT_JSON_FIELD = "page_count";
    private static final String PAGE_JSON_FIELD = "page";
    private static final String TOTAL_JSON_FIELD = "total";
    private static final String MESSAGES_JSON_FIELD = "messages";

    public static GetAndroidMessagesFactory getFactory() {
        return factory;
    }

    @Override
    public GetAndroidMessagesResponse create(JSONObject jsonObject) {
        GetAndroidMessagesResponse response = null;
        if (jsonObject != null) {
            response = new GetAndroidMessagesResponse();
            // optInt turns a numeric string such as "3" into 3 and a non-numeric value into 0, so
            // the paging fields are always whole numbers once set.
            if (!jsonObject.isNull(TOTAL_JSON_FIELD)) {
                response.setTotal(jsonObject.optInt(TOTAL_JSON_FIELD));
            }
            if (!jsonObject.isNull(PAGE_COUNT_JSON_FIELD)) {
                response.setPageCount(jsonObject.optInt(PAGE_COUNT_JSON_FIELD));
            }
            if (!jsonObject.isNull(OFFSET_JSON_FIELD)) {
                response.setOffset(jsonObject.optInt(OFFSET_JSON_FIELD));
            }
            if (!jsonObject.isNull(PAGE_JSON_FIELD)) {
                response.setPage(jsonObject.optInt(PAGE_JSON_FIELD));
            }

            if (!jsonObject.isNull(MESSAGES_JSON_FIELD)) {
                // opt returns the value unconverted, so whatever JSON type sits under messages is
                // passed as it is to GCMMessageFactory.createList.
                Object messagesJSON = jsonObject.opt(MESSAGES_JSON_FIELD);
                List<GCMMessage> messages = GCMMessageFactory.getFactory().createList(messagesJSON);
                response.setMessages(messages);
            }

        }
        return response;
    }
}
