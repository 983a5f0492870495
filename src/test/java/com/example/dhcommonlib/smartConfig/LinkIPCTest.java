package com.example.dhcommonlib.smartConfig;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.SimulatedCamera;
import com.talberel.businesslogic.CloudFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinkIPCTest {
    @Test
    public void aRetryAfterTheListenerTimedOutHearsTheCamera() throws Exception {
        SimulatedCamera.load(new File("stubs/cameras.json"));
        List<Integer> heard = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), m -> heard.add(m.what));
        LinkIPC link = new LinkIPC(1000);
        link.start("Shop-WiFi", "wrong-pass", "WPA2-PSK-CCMP", "4K0ABC1234");
        link.hasReceiveSign("4K0ABC1234", handler);
        Thread.sleep(1500);
        link.start("Shop-WiFi", "shop-pass", "WPA2-PSK-CCMP", "4K0ABC1234");
        link.hasReceiveSign("4K0ABC1234", handler);
        try {
            CloudFixture.idleUntil(() -> !heard.isEmpty());
        } finally {
            link.stop();
        }
        assertEquals(LinkIPCProxy.LINKIPC_RECEIVE_SUCCESS_MSG, (int) heard.get(0));
    }
}
