/*
 * Declares an empty payment requirement class with no fields or methods.
 */
package com.galrelor.domain.pos.payments;

public class PaymentRequirement {
}
