/*
 * Location identifiers attached to a cart: record id, location id and subscriber id.
 */
package com.galrelor.domain.pos;

public class CartLocation {
    public int Id;
    public int LocationId;
    public int SubscriberId;
}
