package com.galrelor.android.util.time;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>DateParser is an interface used to parse {@link String}s
 * to produce {@link Date}s.</p>
 */
public interface DateParser {

    /**
     * <p>Parses a formatted date string according to the format.
     * Not all source text needs to be consumed.
     * </p>
     *
     * @param source      The text to parse.
     * @return The parsed object.
     * @throws ParseException if the source cannot be parsed.
     */
    Object parseObject(String source) throws ParseException;

    /**
     * <p>Parses a formatted date string according to the format.
     * Upon success, the ParsePosition index is updated to indicate how much of the source text was consumed.
     * Not all source text needs to be consumed.  Upon parse failure, ParsePosition error index is updated to
     * the offset of the source text which does not match the supplied format.
     * </p>
     *
     * @param source      The text to parse.
     * @param pos         On input, the position in the source to start parsing, on output, updated position.
     * @return The parsed object, or null upon parse failure.
     */
    Object parseObject(String source, ParsePosition pos);

    /**
     * <p>Parses a formatted date string according to the format.
     * Not all source text needs to be consumed.</p>
     *
     * @param source      The text to parse.
     * @return The parsed date.
     * @throws ParseException if the source cannot be parsed.
     */
    Date parse(String source) throws ParseException;

    /**
     * <p>Parses a formatted date string according to the format.
     * Upon success, the ParsePosition index is updated to indicate how much of the source text was consumed.
     * Not all source text needs to be consumed.  Upon parse failure, ParsePosition error index is updated to
     * the offset of the source text which does not match the supplied format.
     * </p>
     *
     * @param source      The text to parse.
     * @param pos         On input, the position in the source to start parsing, on output, updated position.
     * @return The parsed date, or null upon parse failure.
     */
    Date parse(String source, ParsePosition pos);

    /**
     * Get the pattern used by this parser
     *
     * @return pattern used to produce this formatter
     */
    String getPattern();

    /**
     * Get the time zone used by this parser
     *
     * @return time zone used to produce this formatter
     */
    TimeZone getTimeZone();

    /**
     * Get the locale used by this parser
     *
     * @return locale used to produce this formatter
     */
    Locale getLocale();
}
