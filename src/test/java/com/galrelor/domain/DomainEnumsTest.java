/*
 * Checks that ProgramType.fromString reads a program type's name in any letter case and gives null
 * for a name it does not know.
 */
package com.galrelor.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.Test;

public class DomainEnumsTest {

    @Test
    public void programTypeIsReadFromTheServiceNameInAnyCase() {
        assertEquals(ProgramType.APPOINTMENT, ProgramType.fromString("Appointment"));
        assertEquals(ProgramType.ENROLLMENT, ProgramType.fromString("ENROLLMENT"));
        assertNull(ProgramType.fromString("Retail"));
    }
}
