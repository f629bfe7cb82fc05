/*
 * Round-trips an ArrayList of strings through ObjectSerializer's string form. It checks that
 * deserialize gives back an equal list, which is how such a list can be stored as a single string.
 */
package com.weldaza.fma.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectSerializerTest {

    @Test
    public void objectComesBackFromItsString() throws Exception {
        ArrayList<String> favorites = new ArrayList<>(Arrays.asList("12", "Sun Yoga"));
        String stored = ObjectSerializer.serialize(favorites);
        assertEquals(favorites, ObjectSerializer.deserialize(stored));
    }
}
