package com.weldaza.fma.model.filters;

import com.weldaza.fma.model.Perk;

public class PerkFilters {

    private static final CharSequence REFER_A_FRIEND = "REFER A FRIEND";

    /**
     * These values are matched against the uppercased title, so they must be written in upper case
     * to ever match.
     */
    private static final String[] FILTERS = {"INTRO POINTS", "POINT ADJUSTMENT"};

    /**
     * Checks to see if this perk's title contains text in the filter array values
     *
     * @param perk item to validate
     * @return true if perk's title contains text in the filter array
     */
    public static boolean filterValues(Perk perk) {

        boolean mustRemove = false;

        for (String filter : PerkFilters.FILTERS) {
            // This is a substring match, so "Bonus Intro Points Extra" also matches. The loop
            // stops at the first hit.
            mustRemove = perk.getTitle().toUpperCase().contains(filter);

            if (mustRemove) {
                break;
            }
        }

        return mustRemove;
    }

    /**
     * Checks to see if a perk contains EARN and "REFER A FRIEND"
     * @param perk to check if contains 'REFER A FRIEND' and EARN
     * @return true if it contains 'REFER A FRIEND' and EARN
     */
    public static boolean filterByTitleReferAFriend(Perk perk) {
        // Both conditions are needed: the title alone does not match unless the perk is also an
        // earn perk.
        return perk.getTitle().toUpperCase().contains(REFER_A_FRIEND) && perk.isEarn();
    }
}
