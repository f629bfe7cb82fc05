/*
 * Supplies a comparator that sorts class objects by their start dates, earliest first.
 */
package com.galrelor.domain.comparator;

import com.galrelor.domain.ClassTypeObject;

import java.util.Comparator;

public class ClassObjectOrderHelper {

    /**
     * @return a comparator ordering classes by start date and time
     */
    public static Comparator<ClassTypeObject> getClassDateTimeComparator() {
        return new Comparator<ClassTypeObject>() {
            @Override
            public int compare(ClassTypeObject lhs, ClassTypeObject rhs) {
                // Delegates to the start dates' compareTo, so a null start date on the left side
                // throws NullPointerException.
                return lhs.getStartDate().compareTo(rhs.getStartDate());
            }
        };
    }
}
