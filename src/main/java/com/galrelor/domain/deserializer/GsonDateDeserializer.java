/*
 * Parses JSON date strings for Gson, first with Gson's built-in Date adapter and then with a fixed
 * list of formats, so dates in several layouts all map to java.util.Date. deserialize reads the
 * element as a primitive string and passes it to parseDate, which other callers can also use
 * directly.
 */
package com.galrelor.domain.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.galrelor.connect.utils.TimeUtils;
import com.galrelor.connect.utils.time.DateFormatUtils;
import com.galrelor.connect.utils.time.FastDateFormat;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

public class GsonDateDeserializer implements JsonDeserializer<Date> {

    /**
     * Tried in array order and the first format that parses wins, so moving entries changes which
     * layout claims a string that more than one could match.
     */
    private static FastDateFormat[] DATE_FORMATS = new FastDateFormat[] {
        TimeUtils.TOKEN_TIMESTAMP_FORMAT,
        DateFormatUtils.ISO_DATETIME_SPLIT_FORMAT,
        DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT,
        DateFormatUtils.ISO_DATETIME_TIME_ZONE_SPLIT_FORMAT
    };

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        Date result;
        try {
            String dateString = json.getAsJsonPrimitive().getAsString();
            result = parseDate(dateString);
        } catch (ParseException e) {
            throw new JsonParseException(e.getMessage(), e);
        }
        return result;
    }

    public static Date parseDate(String dateString) throws ParseException {
        // Null, empty or whitespace-only input yields null rather than an error.
        if (dateString == null || dateString.trim().length() <= 0) {
            return null;
        }

        Date parsedDate = null;
        
        try {
            TypeAdapter<Date> adapter = new Gson().getAdapter(Date.class);
            parsedDate = adapter.fromJson(dateString);
        } catch (IOException ioe) {
        }
        
        // Reached with null when the default adapter threw IOException or produced nothing; if no
        // fixed format matches either, the method returns null, since each format's ParseException
        // is caught in the loop.
        if (parsedDate == null) {
            // Fall back to the known date formats, first match wins
            for (FastDateFormat format : DATE_FORMATS) {
                try {
                    parsedDate = format.parse(dateString);
                    break;
                } catch(ParseException pe) {
                }
            }
        }
        return parsedDate;
    }

}
