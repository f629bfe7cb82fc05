/*
 * Link from a discount to its source: a reference id and a type string.
 */
package com.galrelor.domain.pos;

public class DiscountReference {
    public String ReferenceId;
    public String Type;
}
