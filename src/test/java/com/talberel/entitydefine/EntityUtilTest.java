/*
 * Checks EntityUtil's uuid strings, which join a serial, a share state and an id with '$', and the
 * defaults its getters give for malformed input.
 */
package com.talberel.entitydefine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntityUtilTest {
    @Test
    public void uuidsAreBuiltAndSplitOnDollar() {
        // The share state 2 goes in the middle: SN1$2$ap7. The device uuid is the first two parts,
        // and the ap id is the third.
        String channel = EntityUtil.createChannelUuid("SN1", "ap7", 2);
        assertEquals("SN1$2$ap7", channel);
        assertEquals("SN1", EntityUtil.getSnCodeByUuid(channel));
        assertEquals("ap7", EntityUtil.getApIdByApUuid(channel));
        assertEquals(2, EntityUtil.getShareStateByChannelUuid(channel));
        assertEquals("SN1$2", EntityUtil.getDeviceUuidByChannelUuid(channel));
        // A device uuid from "SN1" and "0", extended with index "3", reads back as index 3.
        assertEquals(3, EntityUtil.getIndexByChannelUuid(
                EntityUtil.createChannelUuidByDeviceUuidAndIndex(EntityUtil.createDeviceUuid("SN1", "0"), "3")));
    }

    @Test
    public void malformedUuidsGiveTheDefaults() {
        // No '$' gives an empty serial, a non-numeric index gives -1, an empty share state gives
        // 4, and null gives "".
        assertEquals("", EntityUtil.getSnCodeByUuid("SN1"));
        assertEquals(-1, EntityUtil.getIndexByChannelUuid("SN1$x"));
        assertEquals(4, EntityUtil.getShareStateByChannelUuid("SN1$$"));
        assertEquals("", EntityUtil.getDeviceUuidByApUuid(null));
    }
}
