/*
 * Checks that EnumCommands.getCommandById maps known ids to their commands, and returns UNKNOWN
 * both for an id past the last command and for a negative id.
 */
package com.talberel.dateseek;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnumCommandsTest {
    @Test
    public void commandsAreFoundByIdAndUnknownIdsGiveUnknown() {
        assertEquals("setDataWithArray", EnumCommands.getCommandById(0).getName());
        assertEquals(EnumCommands.CMD_SET_RANGE_FROM_MIN, EnumCommands.getCommandById(3));
        assertEquals(EnumCommands.UNKNOWN, EnumCommands.getCommandById(9));
        assertEquals(EnumCommands.UNKNOWN, EnumCommands.getCommandById(-1));
    }
}
