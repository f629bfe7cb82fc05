package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Base class for parsing MindBody Web Service responses.
 * 
 * @param <T> subtype of {@link BaseMindBodyResponse} - return type for parser
 */
public abstract class BaseMindBodyResponseParser<T extends BaseMindBodyResponse> extends BaseXmlDataParser<T> {
    /**
     * The base Tag of the parsing Result. Checked in {@link #parse} before and after the loop as a
     * safeguard against any invalid XML
     */
    public abstract String getBaseTag();

    /**
     * Attributes for MindBody Response object, which can be collected by default
     * just like it done in {@link #parse} method.
     */
    private static final String ERROR_CODE = "ErrorCode";
    private static final String STATUS = "Status";
    private static final String MESSAGE = "Message";
    private static final String XML_DETAIL = "XMLDetail";

    /* Pagination attributes */
    private static final String RESULT_COUNT = "ResultCount";
    private static final String CURRENT_PAGE_INDEX = "CurrentPageIndex";
    private static final String TOTAL_PAGE_COUNT = "TotalPageCount";

    /**
     * Abstract method which should be implemented by descendant's classes Creates
     * specific {@link BaseMindBodyResponse} object
     */
    protected abstract T createResponseObject();

    /**
     * This method is used for parsing data from data extracted in {@link XmlPullParser} for specific
     * tag if it exists
     * 
     * @param tagName
     *            string representation name of the tag
     * @param mindBodyResponse
     *            response to which 'tag' data should be attached as parsed
     * @param parser
     *            the XML parser positioned on the tag
     * @return true if some specific data tag was found
     * @throws Exception
     */
    protected abstract boolean parseDataTag(String tagName, T mindBodyResponse, XmlPullParser parser)
            throws Exception;

    /**
     * Here are some default operations for parsing MindBody Response responses :
     * base result fields (error code, status, message, XML detail), pagination data,
     * and request specific data delegated to {@link #parseDataTag}.
     * 
     * Expects specific MindBody response format :
     * 
     * <pre>
     * BaseTag
     *      ErrorCode
     *      Status
     *      Message
     *      XMLDetail
     *      PaginationData (if request is paginated)
     *      Data for parsing
     * </pre>
     */
    @Override
    public T parse(XmlPullParser parser) throws Exception {
        // The parser must be on this response's base tag, or require throws.
        parser.require(XmlPullParser.START_TAG, null, getBaseTag());
        T mindBodyResponse = createResponseObject();
        // Children are accepted in any order. Each branch must consume its whole element so that
        // nextTag stays aligned on siblings.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            // The common fields are matched first, so a data tag with one of these names never
            // reaches parseDataTag.
            if (name.equals(ERROR_CODE)) {
                mindBodyResponse.setErrorCode(safeNextText(parser));
            } else if (name.equals(STATUS)) {
                mindBodyResponse.setStatus(safeNextText(parser));
            } else if (name.equals(MESSAGE)) {
                mindBodyResponse.setMessage(safeNextText(parser));
            } else if (name.equals(XML_DETAIL)) {
                mindBodyResponse.setXmlDetail(safeNextText(parser));
            } else if (name.equals(RESULT_COUNT)){
                // A missing or empty pagination value becomes 0, and non-numeric text throws
                // NumberFormatException.
                mindBodyResponse.setResultCount(parseInt(safeNextText(parser), 0));
            } else if (name.equals(CURRENT_PAGE_INDEX)){
                mindBodyResponse.setCurrentPageIndex(parseInt(safeNextText(parser), 0));
            } else if (name.equals(TOTAL_PAGE_COUNT)) {
                mindBodyResponse.setTotalPageCount(parseInt(safeNextText(parser), 0));
            } else if (!parseDataTag(name, mindBodyResponse, parser)) {
                // we found something, unrecognized at base level for response
                // therefore we are trying to parse is as data attribute
                // parseDataTag will return true if it has found according tag type
                // in any other case we are silently skipping the tag
                skipElement(parser);
            }
        }
        // This confirms parsing ended on the base tag's end tag and not inside a nested element.
        parser.require(XmlPullParser.END_TAG, null, getBaseTag());
        return mindBodyResponse;
    }
}
