/*
 * Reads one Row element of location settings into a LocationMBOSettings object, calling one setter
 * per recognised child. Most children are flags run through parseBoolean. StudioLocale, the three
 * time offsets and both country codes are stored as raw text, and UseRegionCurrency is parsed as
 * an integer. Children with no matching branch are skipped, and a child absent from the row leaves
 * its setter uncalled. getListParser wraps the shared singleton in a new ListXmlDataParser, so a
 * container of rows becomes a list.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.LocationMBOSettings;

import org.xmlpull.v1.XmlPullParser;

public class LocationMBOSettingsParser extends BaseXmlDataParser<LocationMBOSettings> {

    /**
     * The class holds no per-parse state, and every call builds its own LocationMBOSettings, so
     * one instance serves all list parsers.
     */
    private static LocationMBOSettingsParser instance = new LocationMBOSettingsParser();

    public static ListXmlDataParser<LocationMBOSettings> getListParser() {
        return new ListXmlDataParser<>(instance);
    }

    /**
     * Each settings record must start and end with this element; startTag returns it for both
     * require checks.
     */
    private static final String ROW = "Row";
    private static final String AUTO_EMAIL = "AutoEmail";
    private static final String USE_RESOURCES = "UseResources";
    private static final String USE_RESOURCES_APPT = "UseResourcesAppt";
    private static final String STUDIO_LOCALE = "StudioLocale";
    /**
     * TimeZoneOffset, TimeZoneOffsetMin and DisplayTimeOffset are kept as text, with no numeric
     * conversion here.
     */
    private static final String TIMEZONE_OFFSET = "TimeZoneOffset";
    private static final String TIMEZONE_OFFSET_MIN = "TimeZoneOffsetMin";
    private static final String DISPLAY_TIME_OFFSET = "DisplayTimeOffset";
    private static final String USE_ONLINE_STORE = "UseOnlineStore";
    private static final String USE_CLIENT_PHOTOS = "UseClientPhotos";
    private static final String STUDIO_COUNTRY_CODE = "StudioCountryCode";
    private static final String LOCATION_COUNTRY_CODE = "LocationCountryCode";
    /**
     * This is the only setting parsed as an integer rather than as a boolean or text.
     */
    private static final String USE_REGION_CURRENCY = "UseRegionCurrency";
    private static final String APPT_VARIABLE_ENDTIME = "ApptVariableEndTime";
    private static final String APPT_DIRECT_CONFIRM = "ApptDirectConfirm";
    private static final String APPT_REQUIRE_RESOURCE = "ApptRequireResource";
    private static final String APPT_ENABLESMART_BOOKING = "ApptEnableSmartBooking";
    private static final String APPT_START_BY_BOOK_TIME = "ApptStartByBookTime";
    private static final String SHOW_FULL_TRN_NAME = "ShowFullTrnName";
    private static final String SHOW_LIABILITY = "ShowLiability";
    private static final String ALLOW_SIGNUP = "AllowSignup";
    private static final String USE_STATES = "UseStates";
    /**
     * Matching uses exact equals, so UseClientPhotos1 and UseOnlineStore1 reach their own setters
     * and never the ones for UseClientPhotos or UseOnlineStore.
     */
    private static final String USE_CLIENT_PHOTOS1 = "UseClientPhotos1";
    private static final String USE_ONLINE_STORE1 = "UseOnlineStore1";

    private static final String ENABLE_ONLINE_STORE = "EnableOnlineStore";
    private static final String SUBS_IN_RED = "SubsInRed";
    private static final String ENABLE_FACEBOOK_LOGIN = "EnableFacebookLogin";

    protected String startTag() {
        return ROW;
    }

    @Override
    public LocationMBOSettings parse(XmlPullParser parser) throws Exception {

        // Throws unless the parser sits on a Row start tag, so callers must position it there
        // first; ListXmlDataParser does so through nextTag.
        parser.require(XmlPullParser.START_TAG, null, startTag());

        LocationMBOSettings mboSettings = new LocationMBOSettings();

        String tag;

        // Each pass reads one child; the loop relies on every branch leaving the parser on that
        // child's end tag, and it ends at the first end tag, which the final require checks is
        // Row's.
        while(parser.nextTag() == XmlPullParser.START_TAG) {

            tag = parser.getName();

            // The tag names are all distinct, so the order of these checks does not change which
            // setter runs; the first match wins.
            if (tag.equals(AUTO_EMAIL)) {
                mboSettings.setAutoEmail(parseBoolean(safeNextText(parser)));
            } else if  (tag.equals(USE_RESOURCES)) {
                mboSettings.setUseResources(parseBoolean(safeNextText(parser)));
            } else if (tag.equals(USE_RESOURCES_APPT)) {
                mboSettings.setUseResourcesAppt(parseBoolean(safeNextText(parser)));
            } else if (tag.equals(STUDIO_LOCALE)) {
                // Locale and country codes go through safeNextText only, with no parsing step.
                mboSettings.setStudioLocale(safeNextText(parser));
            } else if(tag.equals(TIMEZONE_OFFSET)) {
                mboSettings.setTimeZoneOffset(safeNextText(parser));
            } else if(tag.equals(TIMEZONE_OFFSET_MIN)) {
                mboSettings.setTimeZoneOffsetMin(safeNextText(parser));
            } else if(tag.equals(DISPLAY_TIME_OFFSET)) {
                mboSettings.setDisplayTimeOffset(safeNextText(parser));
            } else if (tag.equals(USE_ONLINE_STORE)) {
                mboSettings.setUseOnlineStore(parseBoolean(safeNextText(parser)));
            } else if (tag.equals(USE_CLIENT_PHOTOS)) {
                mboSettings.setUseClientPhotos(parseBoolean(safeNextText(parser)));
            } else if (tag.equals(STUDIO_COUNTRY_CODE)) {
                mboSettings.setStudioCountryCode(safeNextText(parser));
            } else if (tag.equals(LOCATION_COUNTRY_CODE)) {
                mboSettings.setLocationCountryCode(safeNextText(parser));
            } else if(tag.equals(USE_REGION_CURRENCY)) {
                mboSettings.setUseRegionCurrency(parseInteger(safeNextText(parser)));
            } else if(tag.equals(APPT_VARIABLE_ENDTIME)) {
                mboSettings.setApptVariableEndTime(parseBoolean(safeNextText(parser)));
            } else if(tag.equals(APPT_DIRECT_CONFIRM)) {
                mboSettings.setApptDirectConfirm(parseBoolean(safeNextText(parser)));
            } else if(tag.equals(APPT_REQUIRE_RESOURCE)) {
                mboSettings.setApptRequireResource(parseBoolean(safeNextText(parser)));
            } else if(tag.equals(APPT_ENABLESMART_BOOKING)) {
                mboSettings.setApptEnableSmartBooking(parseBoolean(safeNextText(parser)));
            } else if(tag.equals(APPT_START_BY_BOOK_TIME)) {
                mboSettings.setApptStartByBookTime(parseBoolean(safeNextText(parser)));
            } else if(tag.equals(SHOW_FULL_TRN_NAME)) {
                mboSettings.setShowFullTrnName(parseBoolean(safeNextText(parser)));
            } else if(tag.equals(SHOW_LIABILITY)) {
                mboSettings.setShowLiability(parseBoolean(safeNextText(parser)));
            } else if(tag.equals(ALLOW_SIGNUP)) {
                mboSettings.setAllowSignup(parseBoolean(safeNextText(parser)));
            } else if(tag.equals(USE_STATES)) {
                mboSettings.setUseStates(parseBoolean(safeNextText(parser)));
            } else if(tag.equals(USE_CLIENT_PHOTOS1)) {
                mboSettings.setUseClientPhotos1(parseBoolean(safeNextText(parser)));
            } else if(tag.equals(USE_ONLINE_STORE1)) {
                mboSettings.setUseOnlineStore1(parseBoolean(safeNextText(parser)));
            } else if(tag.equals(ENABLE_ONLINE_STORE)) {
                mboSettings.setEnableOnlineStore(parseBoolean(safeNextText(parser)));
            } else if(tag.equals(ENABLE_FACEBOOK_LOGIN)) {
                mboSettings.setEnableFacebookLogin(parseBoolean(safeNextText(parser)));
            } else if(tag.equals(SUBS_IN_RED)) {
                mboSettings.setSubsInRed(parseBoolean(safeNextText(parser)));
            }
            else
            {
                // Unrecognised children are consumed whole through skipElement, so the loop
                // resumes at the following sibling rather than inside the skipped element.
                skipElement(parser);
            }
        }

        // Throws if the loop stopped on any end tag other than Row's.
        parser.require(XmlPullParser.END_TAG, null, startTag());

        return mboSettings;
    }
}
