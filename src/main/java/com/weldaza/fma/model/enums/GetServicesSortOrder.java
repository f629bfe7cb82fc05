/*
 * Supplies comparators that order services for display, each selected by an enum constant whose
 * getComparator returns a new anonymous instance. Every order first groups services by type group
 * through TYPE_GROUP_ASC, so a sorted list never mixes groups. Within a group, ALPHABETICALLY
 * ranks services by name, and the two price orders rank by online price and then fall back to name
 * when prices tie.
 */
package com.weldaza.fma.model.enums;

import com.weldaza.fma.model.Service;

import java.util.Comparator;

public enum GetServicesSortOrder {

    ALPHABETICALLY {
        @Override
        public Comparator<Service> getComparator() {
            return new Comparator<Service>() {
                @Override
                public int compare(Service lhs, Service rhs) {
                    // Group comparison comes first, so only services in the same group, or two
                    // services that both lack a group, reach the name check.
                    int compared = TYPE_GROUP_ASC.getComparator().compare(lhs, rhs);
                    if (compared == 0) {
                        // Lower-casing both names makes the order case-insensitive, so "spa" and
                        // "Spa" tie; both names must be non-null.
                        compared = lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
                    }
                    return compared;
                }
            };
        }

    }, PRICE_ASC {
        @Override
        public Comparator<Service> getComparator() {
            return new Comparator<Service>() {
                @Override
                public int compare(Service lhs, Service rhs) {
                    int compared = TYPE_GROUP_ASC.getComparator().compare(lhs, rhs);
                    if (compared == 0) {
                        compared = lhs.getOnlinePrice().compareTo(rhs.getOnlinePrice());
                        if (compared == 0) {
                            compared = ALPHABETICALLY.getComparator().compare(lhs, rhs);
                        }
                    }
                    return compared;
                }
            };
        }

    }, PRICE_DESC {
        @Override
        public Comparator<Service> getComparator() {
            return new Comparator<Service>() {
                @Override
                public int compare(Service lhs, Service rhs) {
                    int compared = TYPE_GROUP_ASC.getComparator().compare(lhs, rhs);
                    if (compared == 0) {
                        // The operands are swapped to put higher prices first; equal prices still
                        // break ties by ascending name below.
                        compared = rhs.getOnlinePrice().compareTo(lhs.getOnlinePrice());
                        if (compared == 0) {
                            compared = ALPHABETICALLY.getComparator().compare(lhs, rhs);
                        }
                    }
                    return compared;
                }
            };
        }

    }, TYPE_GROUP_ASC {
        @Override
        public Comparator<Service> getComparator() {
            return new Comparator<Service>() {
                @Override
                public int compare(Service lhs, Service rhs) {
                    int compared = 0;
                    // Services with a group sort before those without: lhs grouped and rhs null
                    // gives -1, the reverse gives 1, and both null gives 0.
                    if (lhs.getTypeGroup() != null && rhs.getTypeGroup() != null) {
                        compared = lhs.getTypeGroup().compareTo(rhs.getTypeGroup());
                    } else if (lhs.getTypeGroup() != null) {
                        compared = -1;
                    } else if (rhs.getTypeGroup() != null) {
                        compared = 1;
                    }
                    return compared;
                }
            };
        }
    };

    public abstract Comparator<Service> getComparator();

}
