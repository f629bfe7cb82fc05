/*
 * Checks that GsonDateDeserializer, registered for Date, reads both the timestamp text a token
 * carries and ISO text with an offset.
 */
package com.galrelor.domain.deserializer;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import java.util.Date;

public class GsonDateDeserializerTest {

    private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonDateDeserializer()).create();

    @Test
    public void readsTheTokenTimeStampAndTheIsoTimeZoneFormats() {
        // Both kinds of text name a time in GMT or with an offset, so the test compares exact
        // milliseconds.
        assertEquals(1381733612000L, gson.fromJson("\"Mon, 14 Oct 2013 06:53:32 GMT\"", Date.class).getTime());
        assertEquals(1500000000000L, gson.fromJson("\"2017-07-13T19:40:00-07:00\"", Date.class).getTime());
    }
}
