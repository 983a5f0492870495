package com.lorreno.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Arguments;

import org.junit.Test;

import java.util.Collections;

/** The P2P manager as NativeBusiness calls it: init, add the devices JavaScript sends, ask a port. */
public class P2pManagerTest {
    @Test
    public void aDeviceAddedAfterInitGetsALocalPortAndAnUnknownOneFails() {
        LCOpenSDK_LoginManager p2p = LCOpenSDK_LoginManager.getInstance();
        assertEquals(-1, p2p.initP2pSvrWithHost("", 0, "", "", false));
        assertEquals(0, p2p.initP2pSvrWithHost("127.0.0.1", 8800, "u", "p", true));
        String devices = Arguments.makeNativeArray(Collections.singletonList(Collections.singletonMap("sn", "SN1"))).toString();
        assertEquals(0, p2p.addDevices("token", devices));
        int port = p2p.getP2PPort("{\"sn\":\"SN1\"}", 3000);
        assertTrue(port > 0);
        assertEquals(port, p2p.getP2PPort("{\"sn\":\"SN1\"}", 3000));
        assertEquals(-1, p2p.getP2PPort("{\"sn\":\"SN2\"}", 3000));
    }
}
