/*
 * Checks that the player constant enums pair each member with a string key and a number, and that
 * EnumPlayCommand.getCommandById finds commands by id and falls back to UNKNOWN.
 */
package com.talberel.playerlib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayerMapsTest {
    @Test
    public void mapsCarryTheirKeysAndThePlayerSdkOrdinals() {
        // A key can differ in case from the constant's name: zoomin carries "zoomIn".
        assertEquals("zoomIn", Constants.PtzOpType.zoomin.getKey());
        assertEquals(8, Constants.PtzOpType.zoomin.getValue());
        assertEquals(11, Constants.PtzOpType.deFault.getValue());
        assertEquals(2, Constants.WinControlType.replay.getValue());
        assertEquals("talkUnknown", Constants.TalkResType.unknown.getKey());
        assertEquals(12, Constants.PlayState.eStatusOver.getValue());
        assertEquals("playOver", Constants.PlayState.eStatusOver.getKey());
    }

    @Test
    public void playCommandsAreFoundById() {
        assertEquals("init", EnumPlayCommand.getCommandById(0).getName());
        assertEquals(EnumPlayCommand.GET_CAMERA_BY_INDEX, EnumPlayCommand.getCommandById(49));
        assertEquals(EnumPlayCommand.UNKNOWN, EnumPlayCommand.getCommandById(99));
    }
}
