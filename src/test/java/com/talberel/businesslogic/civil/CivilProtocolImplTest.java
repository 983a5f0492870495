/*
 * Drives the platform protocol singleton against the cloud stub, which CloudFixture starts fresh
 * from the seeded data before each test and stops after it. The singleton holds no test state
 * here; every change lands in the stub, so each test starts from the same accounts. Replies are
 * read through the RestApiUtil parsers, and the stub's stored device JSON is checked directly,
 * covering binding, renaming, unbinding, unbound abilities and upgrade state.
 */
package com.talberel.businesslogic.civil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.business.exception.BusinessException;
import com.talberel.businesslogic.CloudFixture;
import com.talberel.businesslogic.utils.RestApiUtil;
import com.talberel.cloudstub.CloudServer;
import com.talberel.entitydefine.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The platform calls the add-device screens make, against the cloud replacement. */
@RunWith(RobolectricTestRunner.class)
public class CivilProtocolImplTest {
    /**
     * In the seeded data, BOUND already belongs to the signed-in account, and FREE is online but
     * unbound.
     */
    private static final String BOUND = "4K0A1B2PAZ00001", FREE = "4K0ABC5678";
    private final ICivilProtocol protocol = CivilProtocolImpl.getInstance();
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudFixture.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bindingPutsTheDeviceInTheAccount() throws Exception {
        assertTrue(protocol.checkDeviceOnline(FREE).data.onLine);
        assertFalse(protocol.checkDeviceBindOrNot(FREE, 5000).data.isBind);
        // Binds FREE into store "store-1" with registration code "AB12CD" and device password
        // "admin123".
        protocol.bindDevice("store-1", FREE, "AB12CD", "admin123", 0);
        assertTrue(protocol.checkDeviceBindOrNot(FREE).data.isMine);
        DeviceInfo info = RestApiUtil.parseBindDeviceInfo(protocol.bindDeviceInfo(FREE).data);
        assertEquals("Back door", info.getName());
        assertEquals(DeviceInfo.DeviceState.Online, info.getState());
        assertEquals(1, info.getChannelNum());
        // Reading the stub's own record shows that the store id reached the server, not just the
        // reply.
        assertEquals("store-1", server.device(FREE).getString("storeId"));
    }

    @Test
    public void renameAndUnbindChangeTheStore() throws Exception {
        protocol.modifyDeviceName(BOUND, "", "Till");
        protocol.modifyDeviceName(BOUND, "0", "Till camera");
        assertEquals("Till", RestApiUtil.parseDeviceInfo(protocol.getDeviceInfo(BOUND).data).getName());
        assertEquals("Till camera", server.device(BOUND).getJSONArray("channels").getJSONObject(0).getString("channelName"));
        // After unbinding, asking for bound-device info must throw a BusinessException carrying
        // the stub's NOT_BOUND code.
        protocol.unbindDevice(BOUND);
        try {
            protocol.bindDeviceInfo(BOUND);
            fail();
        } catch (BusinessException e) {
            assertEquals(CloudServer.NOT_BOUND, e.errorCode);
        }
    }

    @Test
    public void unboundDeviceInfoGivesItsAbilities() throws Exception {
        // Asks for the info of an unbound device with token "tok", and parses the reply together
        // with the serial.
        DeviceInfo info = RestApiUtil.parseUniDeviceInfo(protocol.unBindDeviceInfo(FREE, "tok").data, FREE);
        assertTrue(info.hasAbility(DeviceInfo.Abilitys.Auth));
        assertTrue(info.hasAbility(DeviceInfo.Abilitys.RegCode));
        assertFalse(info.hasAbility(DeviceInfo.Abilitys.SLAlarm));
        assertEquals("SmartConfig,SoundWave", server.device(FREE).getString("wifiConfigMode"));
    }

    @Test
    public void anUpgradeShowsInTheDeviceState() throws Exception {
        // Starting an upgrade changes what the next getDeviceInfo parses to: DeviceState.Upgrade.
        protocol.UpgradeProcessDevice(BOUND, "tok");
        assertEquals(DeviceInfo.DeviceState.Upgrade, RestApiUtil.parseDeviceInfo(protocol.getDeviceInfo(BOUND).data).getState());
    }
}
