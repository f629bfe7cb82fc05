package com.weldaza.fma.server.api.json.helpers;

import com.weldaza.fma.model.Gym;

import java.util.Comparator;

/**
 * Class that contains Gyms comparator static factories
 */
public class GymLocationComparator {


    /**
     * Compare Gyms by state
     * @return - State comparator that compares lhs with rhs when lhs and rhs arent null and returns state: - 1 lhs is lower
     *  alphabetm than rhs; 0 - both states are same, 1 - rhs is lower alphabet than lhs. On other hand
     *  return 1 if only lhs is null, -1 if only rhs is null and 0 if both are null
     */
    public static Comparator<Gym> getComparatorByState() {
        return new Comparator<Gym>(){
            @Override
            public int compare(Gym lhs, Gym rhs) {
                // Gyms with no state, or null gyms, sort after gyms with a state. States are
                // compared ignoring case, so "ohio" and "Ohio" give 0, and two state-less gyms
                // also give 0.
                return lhs != null && lhs.getState() != null ? rhs != null && rhs.getState() != null ?
                        lhs.getState().compareToIgnoreCase(rhs.getState()) : -1 :
                        rhs != null && rhs.getState() != null ? 1 : 0;
            }

        };
    }

    /**
     * Compare Gyms by studio name
     * @return - Studio name comparator that compares lhs with rhs when lhs and rhs arent null and returns studio name: -1 lhs is lower alphabetm than rhs; 0 - both studio name are same, 1 - rhs is lower alphabet than lhs. On other hand return 1 if lhs is null and -1 if rhs is null
     */
    public static Comparator<Gym> getComparatorByStudioName() {
        return new Comparator<Gym>(){
            @Override
            public int compare(Gym lhs, Gym rhs) {
                // Studio names are compared ignoring case. A gym with a studio name sorts ahead of
                // one without, and a null lhs or lhs studio gives 1 whatever rhs is.
                return lhs != null && lhs.getStudio() != null ? rhs != null && rhs.getStudio() != null ?
                        lhs.getStudio().compareToIgnoreCase(rhs.getStudio()) : -1 : 1;
            }

        };
    }

    /**
     * Compare Gyms by country
     * @return - Country comparator that compares lhs with rhs when lhs and rhs arent null and returns country name: -1 lhs is lower alphabetm than rhs; 0 - both country are same, 1 - rhs is lower alphabet than lhs. On other hand return 1 if lhs is null and -1 if rhs is null
     */
    public static Comparator<Gym> getComparatorByCountry(){

        return new Comparator<Gym>(){
            @Override
            public int compare(Gym lhs, Gym rhs) {
                // Countries are compared ignoring case. A gym with a country sorts ahead of one
                // without, and a null lhs or lhs country gives 1 whatever rhs is.
                return lhs != null && lhs.getCountry() != null ? rhs != null && rhs.getCountry() != null ?
                        lhs.getCountry().compareToIgnoreCase(rhs.getCountry()) : -1 : 1;
            }

        };

    }

    /**
     * Compare Gyms by their favorite status grouping
     * @param selectedGym - Gym that is used as reference to compare lhs and rhs gyms
     * @return - Favorite group Gym comparator that compares lhs with rhs when lhs and rhs arent null and if both are favorite or not then
     * puts gyms in the selected gym's state first and then sorts by country, state and studio name; otherwise sorts them by their favorite status.
     */
    public static Comparator<Gym> getComparatorByFavorite(final Gym selectedGym){

        return new Comparator<Gym>() {
            @Override
            public int compare(Gym lhs, Gym rhs) {
                // -1 is left as the result when lhs is null, or when lhs is a favorite and rhs is
                // not.
                int retVal = -1;

                if (lhs != null) {
                    if (rhs == null) {
                        retVal = 1;
                    }
                    else {
                        // Both gyms are in the same favorite group, so the location rules decide
                        // the order.
                        if ((!lhs.isFavorite() && !rhs.isFavorite()) || (lhs.isFavorite() && rhs.isFavorite())) {
                            // 0 means the gym's state matches the selected gym's state, ignoring
                            // case. If selectedGym is null, only gyms with no state get 0.
                            int lhsStateVal = GymLocationComparator.getComparatorByState().compare(lhs, selectedGym);
                            int rhsStateVal = GymLocationComparator.getComparatorByState().compare(rhs, selectedGym);

                            // A gym in the selected state goes ahead of one that is not.
                            if (lhsStateVal == 0 && rhsStateVal != 0) {
                                retVal = -1;
                            }
                            else if (lhsStateVal != 0 && rhsStateVal == 0) {
                                retVal = 1;
                            }
                            else {
                                // When both or neither match the selected state, they sort by
                                // country, then state, then studio name.
                                retVal = GymLocationComparator.getComparatorByCountry().compare(lhs, rhs);
                                if(retVal == 0){
                                    retVal = GymLocationComparator.getComparatorByState().compare(lhs, rhs);
                                    if(retVal == 0){
                                        retVal = GymLocationComparator.getComparatorByStudioName().compare(lhs, rhs);
                                    }
                                }

                            }
                        }
                        else if (!lhs.isFavorite()) {
                            // Only rhs is a favorite, so favorites sort first.
                            retVal = 1;
                        }
                    }
                }


                return retVal;
            }
        };

    }

}
