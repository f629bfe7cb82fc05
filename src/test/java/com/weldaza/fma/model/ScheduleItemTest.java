package com.weldaza.fma.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Date;

import org.junit.Test;

public class ScheduleItemTest {

    @Test
    public void cloneIsASeparateSlotOfTheSameSession() {
        ScheduleItem item = new ScheduleItem();
        item.setSessionType(new SessionType());
        item.setStartDateTime(new Date(1000));

        ScheduleItem slot = item.clone();
        slot.setStartDateTime(new Date(2000));

        assertEquals(new Date(1000), item.getStartDateTime());
        assertSame(item.getSessionType(), slot.getSessionType());
    }
}
