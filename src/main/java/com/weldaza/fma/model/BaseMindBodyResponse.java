/*
 * Holds the status fields and paging counters that every SOAP result type shares; parsers fill
 * them through the setters, and callers can check isSuccess before reading a subclass's own result
 * field. Success depends only on the error code string, so status and message do not affect it.
 * Subclasses add a result field and may override getHumanizedMessageResource to put app text in
 * place of the server text.
 */
package com.weldaza.fma.model;

import android.support.annotation.StringRes;

import com.weldaza.fma.R;

import java.io.Serializable;

/**
 * Base of every SOAP result: the ErrorCode/Status/Message/XMLDetail fields and the pagination data
 * that {@link com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser} reads.
 */
@SuppressWarnings("serial")
public class BaseMindBodyResponse implements Serializable {

    /**
     * Compared with equals against the error code string, so a null code or a code such as "0200"
     * counts as failure.
     */
    private static final String SUCCESS_ERROR_CODE = "200";

    private String errorCode;
    private String status;
    private String message;
    private String xmlDetail;
    /**
     * These three counters are primitives, so they read 0 when no pagination data was set.
     */
    private int resultCount;
    private int currentPageIndex;
    private int totalPageCount;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getXmlDetail() {
        return xmlDetail;
    }

    public void setXmlDetail(String xmlDetail) {
        this.xmlDetail = xmlDetail;
    }

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    public int getTotalPageCount() {
        return totalPageCount;
    }

    public void setTotalPageCount(int totalPageCount) {
        this.totalPageCount = totalPageCount;
    }

    /**
     * The constant comes first, so a null error code returns false instead of throwing.
     */
    public boolean isSuccess() {
        return SUCCESS_ERROR_CODE.equals(errorCode);
    }

    /**
     * A message of the app to show instead of the API one; {@code R.string.empty_message} when there is none.
     */
    public @StringRes int getHumanizedMessageResource() {
        // The base class has no app text of its own, so it always returns the empty-message
        // resource; a subclass may override this to supply one.
        return R.string.empty_message;
    }
}
