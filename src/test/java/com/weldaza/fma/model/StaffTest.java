/*
 * Checks that Staff.getComparatorByName sorts named staff alphabetically. A staff member with a
 * null name goes after the named ones, and a null entry goes last of all.
 */
package com.weldaza.fma.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class StaffTest {

    @Test
    public void comparatorByNameSortsByNameWithUnnamedStaffLast() {
        Staff bob = staff("Bob");
        Staff unnamed = staff(null);
        Staff alice = staff("Alice");
        // Arrays.asList gives a fixed-size list that Collections.sort can still reorder in place.
        List<Staff> list = Arrays.asList(bob, unnamed, null, alice);

        Collections.sort(list, Staff.getComparatorByName());

        assertEquals(Arrays.asList(alice, bob, unnamed, null), list);
    }

    private static Staff staff(String name) {
        Staff staff = new Staff();
        staff.setName(name);
        return staff;
    }
}
