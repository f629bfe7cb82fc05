/*
 * Supplies comparators for sorting perks by title or by points, each returned as a new anonymous
 * instance from getComparator. Both point orders break ties with TITLE, so perks with equal points
 * always appear in ascending title order.
 */
package com.weldaza.fma.model.enums;

import com.weldaza.fma.model.Perk;

import java.util.Comparator;

public enum PerkSortOrder {
    TITLE {
        @Override
        public Comparator<Perk> getComparator() {
            return new Comparator<Perk>() {
                @Override
                public int compare(Perk lhs, Perk rhs) {
                    return lhs.getTitle().compareTo(rhs.getTitle());
                }
            };
        }

    }, POINT_ASC {
        @Override
        public Comparator<Perk> getComparator() {
            return new Comparator<Perk>() {
                @Override
                public int compare(Perk lhs, Perk rhs) {

                    Integer lhsValue = lhs.getPoints();
                    Integer rhsValue = rhs.getPoints();

                    // Integer compareTo is called on the boxed value, so points must be non-null;
                    // for example, 50 against 100 gives a negative result.
                    int compared = lhsValue.compareTo(rhsValue);
                    if (compared == 0) {
                        compared = TITLE.getComparator().compare(lhs, rhs);
                    }

                    return compared;
                }
            };
        }

    }, POINT_DESC {
        @Override
        public Comparator<Perk> getComparator() {
            return new Comparator<Perk>() {
                @Override
                public int compare(Perk lhs, Perk rhs) {

                    Integer lhsValue = lhs.getPoints();
                    Integer rhsValue = rhs.getPoints();

                    // Swapping the operands puts higher point counts first, so 100 comes before
                    // 50.
                    int compared = rhsValue.compareTo(lhsValue);
                    if (compared == 0) {
                        compared = TITLE.getComparator().compare(lhs, rhs);
                    }

                    return compared;
                }
            };
        }
    };

    public abstract Comparator<Perk> getComparator();
}
