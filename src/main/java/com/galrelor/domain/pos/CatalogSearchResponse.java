/*
 * One page of catalog search results, with a link to the next page and any server messages.
 */
package com.galrelor.domain.pos;

public class CatalogSearchResponse {
    public int Count;
    public String NextPageLink;
    public CatalogItem[] Items;
    public CatalogErrorResponse[] Messages;

    /**
     * True if any message's code is "RequestPending", ignoring case; each message scanned must
     * have a non-null Code.
     */
    public boolean requestPending() {
        boolean bRet = false;
        if (Messages != null && Messages.length > 0) {
            for(CatalogErrorResponse err : Messages) {
                if (err.Code.equalsIgnoreCase("RequestPending")) {
                    bRet = true;
                    break;
                }
            }
        }

        return bRet;
    }
}
