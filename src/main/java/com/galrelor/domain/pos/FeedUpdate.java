/*
 * Feed payload carrying one updated catalog item as PurchaseItem.
 */
package com.galrelor.domain.pos;

public class FeedUpdate {
    public CatalogItem PurchaseItem;
}
