/*
 * Orders staff by name using the names' natural compareTo; names must be non-null.
 */
package com.weldaza.fma.model.helpers;

import com.weldaza.fma.model.Staff;

import java.util.Comparator;

public class StaffSortOrderComparator implements Comparator<Staff> {
    @Override
    public int compare(Staff first, Staff second) {
        return first.getName().compareTo(second.getName());
    }
}
