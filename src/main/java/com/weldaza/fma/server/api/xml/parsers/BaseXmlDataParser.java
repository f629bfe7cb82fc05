package com.weldaza.fma.server.api.xml.parsers;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

/**
 * Base class for parsing XML data. Its abstract method {@link #parse} defines contract for parsing any kind of data
 * extracted in {@link XmlPullParser}
 */
public abstract class BaseXmlDataParser<T> implements XmlDataParser<T> {
    /** The accepted Date format for the API following the ISO 8601 Standard */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * This is an abstract method of {@link XmlDataParser}. It should be implemented in
     * descendant classes according to their specific model.
     */
    @Override
    public abstract T parse(XmlPullParser parser) throws Exception;

    /**
     * Utility method for checking if string is null or empty.
     * 
     * @param string
     * @return true if string is null or length is 0.
     */
    protected boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Safe parsing of integer value It will try to parse it if it is not null or empty string,
     * otherwise simply return null.
     * 
     * @param string value to take be parsed
     * @return parsed integer or null
     */
    protected Integer parseInteger(String string) {
        Integer value = null;
        if (!isEmpty(string)) {
            // Non-numeric text throws NumberFormatException rather than returning null.
            value = Integer.valueOf(string);
        }
        return value;
    }

    /**
     * Safe parsing of integer value. It will try to parse it if it is not null or empty string,
     * otherwise simply return a default value.
     * 
     * @param string the string to parse
     * @return parsed integer or the defaultValue
     */
    protected int parseInt(String string, int defaultValue) {
        int value = defaultValue;
        if (!isEmpty(string)) {
            // For example, "" or null returns defaultValue, while "abc" throws
            // NumberFormatException.
            value = Integer.parseInt(string);
        }
        return value;
    }

    /**
     * Safe parsing of long value It will try to parse it if it is not null or empty string,
     * otherwise simply return null.
     * 
     * @param string value to take be parsed
     * @return parsed long or null
     */
    protected Long parseLong(String string) {
        Long value = null;
        if (!isEmpty(string)) {
            value = Long.valueOf(string);
        }
        return value;
    }

    /**
     * Safe parsing of primitive long. It will try to parse it if it is not null or empty string,
     * otherwise simply return a default value.
     * 
     * @param string value to be parsed
     * @param defaultValue value returned for a null or empty string
     * @return parsed long or the defaultValue
     */
    protected long parsePrimitiveLong(String string, long defaultValue) {
        long value = defaultValue;
        if (!isEmpty(string)) {
            value = Long.parseLong(string);
        }
        return value;
    }

    /**
     * Safe parsing of double value It will try to parse it if it is not null or empty string,
     * otherwise simply return null.
     * 
     * @param string value to take be parsed
     * @return parsed double or null
     */
    protected Double parseDouble(String string) {
        Double value = null;
        if (!isEmpty(string)) {
            value = Double.valueOf(string);
        }
        return value;
    }

    /**
     * Safe parsing of boolean value. It will try to parse it if it is not null or empty string,
     * otherwise simply return null.
     * 
     * @param string value to take be parsed
     * @return parse boolean or null
     */
    protected Boolean parseBoolean(String string) {
        Boolean value = null;
        if (!isEmpty(string)) {
            // Boolean.valueOf gives true only for "true", ignoring case, and false for any other
            // non-empty text.
            value = Boolean.valueOf(string);
        }
        return value;
    }

    /**
     * Safe parsing of date. It will try to parse it according to {@link #DATE_TIME_FORMAT} if it
     * exists, otherwise it will return null.
     * 
     * @param string value to take be parsed
     * @return parsed date or null
     */
    protected Date parseDate(String string) throws ParseException {
        Date date = null;
        if (!isEmpty(string)) {
            // The format has no time zone, so times are read in the device's default zone.
            // DateFormat.parse reads from the start of the string, so a trailing fraction or zone
            // suffix is ignored instead of rejected.
            try {
                date = getDateFormat().parse(string);
            } catch (ParseException e) {
                // at this point we are missing the right format, nothing
                // we can do in order to resolve it
                // therefore, simply return null
            }
        }
        return date;
    }

    /**
     * Safe parsing of date. It will try to parse it according to the {@link String} pattern
     * parameter.
     * 
     * @param date string value to take be parsed
     * @param pattern the pattern to try to parse the date with
     * @return parsed date or null
     */
    protected Date parseDate(String date, String pattern) throws ParseException {
        Date dateObject = null;
        if (!isEmpty(date)) {
            try {
                // Unlike getDateFormat, this fixes Locale.US, so month and day names do not depend
                // on the device locale.
                DateFormat format = new SimpleDateFormat(pattern, Locale.US);
                dateObject = format.parse(date);
            } catch (ParseException e) {
                // at this point we are missing the right format, nothing
                // we can do in order to resolve it
                // therefore, simply return null
                Timber.e(e, "Error parsing Date with Pattern '%s'", pattern);
            }
        }
        return dateObject;
    }

    /**
     * Returns the default format for parsing {@link Date}s from they XML format
     * 
     * @return A date format object
     */
    protected DateFormat getDateFormat() {
        // A new instance per call keeps the shared singleton parsers from sharing one
        // SimpleDateFormat, which is not thread-safe. The default locale is used.
        return new SimpleDateFormat(DATE_TIME_FORMAT);
    }

    /**
     * Skip current tag and its descendants
     * 
     * This method is useful for skipping data, that we are not interested in.
     * 
     * Algorithm :
     * <ol>
     * <li>If current tag is START_TAG we are going to track depth of nested tags</li>
     * <li>Next tag starts while we haven't reached depth 0 (nextTag of original tag)</li>
     * <li>If next tag is END_TAG depth is decreased</li>
     * <li>If next tag is START_TAG depth is increased</li>
     * </ol>
     * 
     * @param parser
     * @throws XmlPullParserException
     * @throws IOException
     */
    protected static void skipElement(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        // This works on a start tag of any name, and require throws otherwise.
        parser.require(XmlPullParser.START_TAG, null, null);
        int depth = 1;
        // All events are counted, including text. For example, with <a><b/></a> the depth goes 1,
        // 2, 1, 0. On return the parser sits on the matching end tag, so the caller's next nextTag
        // moves to the sibling.
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * This is a safe version of {@link XmlPullParser}'s nextText() method. The difference between
     * the two implementations is that once text is parsed the event type is made sure to be
     * END_TAG.
     * 
     * @param parser
     * @return string value that is in this tag
     * @throws XmlPullParserException
     * @throws IOException
     */
    protected static String safeNextText(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        // nextText throws if the element contains child elements. An empty element gives an empty
        // string.
        String text = parser.nextText();
        // we need to make sure we are at the END_TAG
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.nextTag();
        }
        return text;
    }

    /**
     * Parse a list of strings from the current point in the XML hierarchy. It is expected
     * that each of the {@link String}s has the same tag name equal to the {@code itemTagName}
     * argument.
     * 
     * @param parser the XML parser
     * @param itemTagName the tag name of the strings to be consumed
     * @return the {@link ArrayList} of {@link String}s parsed
     * @throws Exception if error occurs when reading the XML stream
     */
    public static ArrayList<String> parseStringList(XmlPullParser parser, String itemTagName)
            throws Exception {
        ArrayList<String> items = new ArrayList<String>();
        // The parser must start on the container's start tag. The loop ends on the container's end
        // tag, and a child with any other name makes require throw.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            parser.require(XmlPullParser.START_TAG, null, itemTagName);
            Timber.d("Start tag=%s", parser.getName());
            items.add(BaseXmlDataParser.safeNextText(parser));
        }

        return items;
    }
}
