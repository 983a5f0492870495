package com.talberel.businesslogic.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talberel.businesslogic.CloudFixture;
import com.talberel.businesslogic.civil.CivilProtocolImpl;
import com.talberel.cloudstub.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account and host settings NativeBusiness hands to Business (its module does not compile yet). */
@RunWith(RobolectricTestRunner.class)
public class BusinessTest {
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
    public void storeCloudRequestsCarryTheTokenAndUserId() throws Exception {
        Business.getInstance().setAppToken("tok-1");
        Business.getInstance().setUserId("77");
        CivilProtocolImpl.getInstance().checkDeviceOnline("4K0A1B2PAZ00001");
        assertEquals("tok-1", server.last("accessToken"));
        assertEquals("77", server.last("userId"));
    }

    @Test
    public void storeCloudRequestsGoToTheHostGivenWithATrailingSlash() throws Exception {
        Business.getInstance().setHost("http://" + server.getHost() + "/");
        assertTrue(CivilProtocolImpl.getInstance().checkDeviceOnline("4K0A1B2PAZ00001").data.onLine);
        assertEquals("/api/device/DeviceOnline", server.last("path"));
        assertEquals("http://" + server.getHost() + "/", Business.getInstance().getEnvironmentConfig().getHost());
    }

    @Test
    public void openPlatformRequestsGoToTheRealmWithThePrefixAndSafeCode() throws Exception {
        Business.getInstance().setClientSafeCode("safe-9");
        Business.getInstance().setLCHost(server.getHost());
        CivilProtocolImpl.getInstance().queryLocalRecordBitmap("4K0A1B2PAZ00001", "0", "t", 2024, 5);
        assertEquals("/gateway/media-paas/media/QueryLocalRecordBitmap", server.last("path"));
        assertEquals("safe-9", server.last("safeCode"));
    }
}
