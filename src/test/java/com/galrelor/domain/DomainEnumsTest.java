package com.galrelor.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galrelor.dexus.util.util.SafeGson;
import com.galrelor.domain.apiModels.VisitCancelModel;

import org.junit.Test;

public class DomainEnumsTest {

    @Test
    public void programTypeIsReadFromTheServiceNameInAnyCase() {
        assertEquals(ProgramType.APPOINTMENT, ProgramType.fromString("Appointment"));
        assertEquals(ProgramType.ENROLLMENT, ProgramType.fromString("ENROLLMENT"));
        assertNull(ProgramType.fromString("Retail"));
    }

    @Test
    public void isCancellableIsTheOrdinalOfTheCancelStatus() {
        VisitCancelModel late = SafeGson.fromJson("{\"isCancellable\":1}", VisitCancelModel.class);
        assertEquals(VisitCancelStatus.CANCELLABLE_LATE, VisitCancelStatus.values()[late.isCancellable]);
        assertEquals(VisitCancelStatus.NON_CANCELLABLE, VisitCancelStatus.values()[2]);
    }
}
