/*
 * One page of push messages, with paging counters: total, page count, offset and page number.
 * Callers fill it through setters. Only total and the message list have getters. toString prints
 * every field.
 */
package com.weldaza.fma.model;

import java.util.List;

/**
 * A page of the push notification messages of this device.
 */
public class GetAndroidMessagesResponse {
    /**
     * An int, so it reads 0 when never set.
     */
    private int total;
    private int pageCount;
    private int offset;
    private int page;
    /**
     * Null until setMessages is called, so getMessages can return null.
     */
    private List<GCMMessage> messages;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<GCMMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<GCMMessage> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "GetAndroidMessagesResponse[total=" + total + ", pageCount=" + pageCount
                + ", offset=" + offset + ", page=" + page + ", messages=" + messages + "]";
    }
}
