/*
 * Checks that a RetryEvent keeps its id, and that extras come back only through the getter
 * matching how they were put. Other getters give -1, false or null, and a Long put as an Object is
 * not read as an int.
 */
package com.talberel.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BaseEventTest {
    @Test
    public void extrasAreReadBackOnlyAsTheTypeTheyWerePutAs() {
        BaseEvent event = new RetryEvent(5);
        event.putExtra("flag", true);
        event.putExtra("count", 3);
        event.putExtra("name", "cam");
        event.putExtra("long", (Object) 7L);
        assertEquals(5, event.getEventId());
        assertTrue(event.getBoolean("flag"));
        assertEquals(3, event.getInt("count"));
        assertEquals("cam", event.getString("name"));
        assertEquals(-1, event.getInt("long"));
        assertFalse(event.getBoolean("name"));
        assertNull(event.getString("count"));
        assertFalse(event.containsKey("missing"));
    }
}
