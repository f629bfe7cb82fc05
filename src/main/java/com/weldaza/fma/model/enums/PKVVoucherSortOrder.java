/*
 * Supplies comparators for sorting perk vouchers, each returned as a new anonymous instance from
 * getComparator. UNUSED_FIRST only separates unused vouchers from used ones. Both expiry orders
 * apply it first, then compare expire dates, then fall back to TITLE, so a used voucher always
 * lands after every unused one whatever its date.
 */
package com.weldaza.fma.model.enums;

import com.weldaza.fma.model.PKVVoucher;

import java.util.Comparator;
import java.util.Date;

public enum PKVVoucherSortOrder {
    TITLE {
        @Override
        public Comparator<PKVVoucher> getComparator() {
            return new Comparator<PKVVoucher>() {
                @Override
                public int compare(PKVVoucher lhs, PKVVoucher rhs) {
                    // Titles are compared with their own compareTo and no case folding, unlike the
                    // service name order; titles must be non-null.
                    return lhs.getPerkTitle().compareTo(rhs.getPerkTitle());
                }
            };
        }

    }, EXP_DATE_ASC {
        @Override
        public Comparator<PKVVoucher> getComparator() {
            return new Comparator<PKVVoucher>() {
                @Override
                public int compare(PKVVoucher lhs, PKVVoucher rhs) {
                    // Used state outranks expiry: an unused voucher expiring next year still sorts
                    // before a used one expiring today.
                    int compared = PKVVoucherSortOrder.UNUSED_FIRST.getComparator().compare(lhs, rhs);
                    if (compared == 0) {
                        // compare expire date
                        Date lhsValue = lhs.getExpireDate();
                        Date rhsValue = rhs.getExpireDate();

                        // Expire dates must be non-null, because compareTo is called directly on
                        // lhsValue.
                        compared = lhsValue.compareTo(rhsValue);
                        if (compared == 0) {
                            // compare perk title
                            compared = PKVVoucherSortOrder.TITLE.getComparator().compare(lhs, rhs);
                        }
                    }

                    return compared;
                }
            };
        }

    }, EXP_DATE_DESC {
        @Override
        public Comparator<PKVVoucher> getComparator() {
            return new Comparator<PKVVoucher>() {
                @Override
                public int compare(PKVVoucher lhs, PKVVoucher rhs) {
                    int compared = PKVVoucherSortOrder.UNUSED_FIRST.getComparator().compare(lhs, rhs);
                    if (compared == 0) {
                        // compare expire date
                        Date lhsValue = lhs.getExpireDate();
                        Date rhsValue = rhs.getExpireDate();

                        // The operands are reversed so later expiry dates come first; equal dates
                        // still break ties by ascending title.
                        compared = rhsValue.compareTo(lhsValue);
                        if (compared == 0) {
                            // compare perk title
                            compared = PKVVoucherSortOrder.TITLE.getComparator().compare(lhs, rhs);
                        }
                    }

                    return compared;
                }
            };
        }
    }, UNUSED_FIRST {
        @Override
        public Comparator<PKVVoucher> getComparator() {
            return new Comparator<PKVVoucher>() {
                @Override
                public int compare(PKVVoucher lhs, PKVVoucher rhs) {
                    int compared = 0;

                    // first check used state
                    boolean lhsValue = lhs.isUnused();
                    boolean rhsValue = rhs.isUnused();

                    // For example, lhs unused and rhs used gives -1, and lhs used and rhs unused
                    // gives 1; two vouchers in the same state give 0.
                    if (lhsValue && !rhsValue) {
                        compared = -1;
                    } else if (!lhsValue && rhsValue) {
                        compared = 1;
                    }

                    return compared;
                }
            };
        }
    };

    public abstract Comparator<PKVVoucher> getComparator();
}
