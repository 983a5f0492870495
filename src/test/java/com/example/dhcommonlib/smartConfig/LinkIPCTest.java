/*
 * Exercises the listener that waits for a camera's reply after network settings are sent. It
 * covers a retry after an earlier wait ran out, a second wait after a match, and a hand-built
 * broadcast reply whose content is too long for one length byte. Each test counts the handler's
 * message codes and stops the link in a finally block, so its listener does not outlive the test.
 */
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
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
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
        // The 1500 ms sleep outlasts the 1000 given to the constructor, so the first wait, started
        // with the wrong password, has ended before the retry starts.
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

    @Test
    public void aSecondWaitAfterAMatchHearsTheCameraAgain() throws Exception {
        SimulatedCamera.load(new File("stubs/cameras.json"));
        List<Integer> heard = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), m -> heard.add(m.what));
        LinkIPC link = new LinkIPC(5000);
        link.start("Shop-WiFi", "shop-pass", "WPA2-PSK-CCMP", "4K0ABC1234");
        try {
            link.hasReceiveSign("4K0ABC1234", handler);
            CloudFixture.idleUntil(() -> heard.size() == 1);
            // A second wait on the same serial must post again, so a match in the first wait must
            // leave the listener able to hear the camera.
            link.hasReceiveSign("4K0ABC1234", handler);
            CloudFixture.idleUntil(() -> heard.size() == 2);
        } finally {
            link.stop();
        }
    }

    @Test
    public void aReplyWith300BytesOfContentIsHeard() throws Exception {
        List<Integer> heard = new ArrayList<>();
        LinkIPC link = new LinkIPC(5000);
        link.hasReceiveSign("4K0XYZ0001", new Handler(Looper.getMainLooper(), m -> heard.add(m.what)));
        // The reply as a camera sends it: content at 64, its length at 20 (low byte) and 21.
        byte[] text = String.format("SerialNo:4K0XYZ0001\r\nInfo:%-276s\r\n", "x").getBytes(StandardCharsets.UTF_8);
        byte[] p = new byte[64 + text.length];
        p[0] = (byte) 0xB3;
        p[4] = 32;
        // The cast keeps only the low byte: 304 is 0x130, so byte 20 holds 48 and byte 21 holds 1,
        // and reading byte 20 alone would give 48.
        p[20] = (byte) text.length;
        p[21] = (byte) (text.length >> 8);
        System.arraycopy(text, 0, p, 64, text.length);
        try (DatagramSocket s = new DatagramSocket()) {
            s.setBroadcast(true);
            s.send(new DatagramPacket(p, p.length, InetAddress.getByName("127.255.255.255"), 5050));
            CloudFixture.idleUntil(() -> !heard.isEmpty());
        } finally {
            link.stop();
        }
    }
}
