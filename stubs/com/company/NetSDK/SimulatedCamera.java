// Stand-in for the cameras the device network SDK reaches (no camera is part of this project): read from a settings JSON file, each sits on a network
// (its own hotspot or a router), answers searches there, takes its admin password, joins a router network when given its right name and password, and then reports itself online to the cloud replacement.
// Smart config reaches them through a pairing listener on 127.0.0.1 (port pairPort); a camera that joins by the packet answers LinkIPC's listener.
package com.company.NetSDK;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.talberel.cloudstub.CloudServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimulatedCamera {
    public static final List<SimulatedCamera> ALL = new CopyOnWriteArrayList<>();

    public final String serial, mac, model, hotspot;
    public String ip, password, network;
    public int initStatus;
    public final int pwdResetWay, specialAbility;
    private final JSONArray networks;

    /** The port of the pairing listener on 127.0.0.1, where the smart-config sender (stubs/native/JniModel.c) sends LinkIPC's packets. */
    public static int pairPort;

    /** Replaces the cameras with those of the file: [{serial, mac, ip, model, initStatus, pwdResetWay, specialAbility, password, hotspot, network, networks:[{ssid, bssid, password, quality, encry, authMode, encrAlgr, canJoin}]}]. */
    public static void load(File settings) throws IOException, JSONException {
        JSONArray a = new JSONArray(new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8));
        ALL.clear();
        for (int i = 0; i < a.length(); i++) ALL.add(new SimulatedCamera(a.getJSONObject(i)));
        if (pairPort == 0) listen();
    }

    /** Hears smart-config packets as LinkIPC builds them (0x10, encryption, SSID length, SSID, password length, password, token, CRC); every camera that joins by one answers. */
    private static void listen() throws IOException {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        pairPort = socket.getLocalPort();
        Thread t = new Thread(() -> {
            byte[] b = new byte[256];
            while (true) {
                try {
                    socket.receive(new DatagramPacket(b, b.length));
                    int n = b[2] & 0xff;
                    String ssid = new String(b, 3, n, StandardCharsets.UTF_8), pwd = new String(b, 4 + n, b[3 + n] & 0xff, StandardCharsets.UTF_8);
                    for (SimulatedCamera c : ALL) if (b[0] == 0x10 && c.join(ssid, pwd)) c.answerLinkIpc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "camera-pairing");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Answers on LinkIPC's port 5050 as a camera on the network does: an 0xB3 packet (content at 64, its IP at 56) whose text gives its
     * SerialNo. It goes to this machine's loopback broadcast address, so every socket the phone bound to that port hears it.
     */
    private void answerLinkIpc() throws IOException {
        byte[] text = ("SerialNo:" + serial + "\r\n").getBytes(StandardCharsets.UTF_8), p = new byte[64 + text.length];
        p[0] = (byte) 0xB3;
        p[4] = 32;
        p[20] = (byte) text.length;
        System.arraycopy(InetAddress.getByName(ip).getAddress(), 0, p, 56, 4);
        System.arraycopy(text, 0, p, 64, text.length);
        try (DatagramSocket s = new DatagramSocket()) {
            s.setBroadcast(true);
            s.send(new DatagramPacket(p, p.length, InetAddress.getByName("127.255.255.255"), 5050));
        }
    }

    SimulatedCamera(JSONObject o) throws JSONException {
        serial = o.getString("serial");
        mac = o.getString("mac");
        ip = o.getString("ip");
        model = o.optString("model");
        initStatus = o.optInt("initStatus");
        pwdResetWay = o.optInt("pwdResetWay");
        specialAbility = o.optInt("specialAbility");
        password = o.isNull("password") ? null : o.getString("password");
        hotspot = o.optString("hotspot");
        network = o.isNull("network") ? null : o.getString("network");
        networks = o.optJSONArray("networks") == null ? new JSONArray() : o.getJSONArray("networks");
    }

    /** The hook to the cloud replacement: the camera reports itself online there. */
    void reportOnline() {
        CloudServer cloud = CloudServer.current();
        if (cloud != null) cloud.report(serial, true, password);
    }

    /** Joins the network it sees by that name when the password is right, then answers searches there. */
    public synchronized boolean join(String ssid, String pwd) {
        for (int i = 0; i < networks.length(); i++) {
            JSONObject n = networks.optJSONObject(i);
            if (n.optString("ssid").equals(ssid) && n.optString("password").equals(pwd) && n.optBoolean("canJoin", true)) {
                network = ssid;
                reportOnline();
                INetSDK.announce(this);
                return true;
            }
        }
        return false;
    }

    synchronized boolean init(String user, String pwd) {
        if ((initStatus & 0x03) != 1 || !"admin".equals(user) || pwd.isEmpty()) return false;
        password = pwd;
        initStatus = initStatus & ~0x03 | 2;
        if (network != null) reportOnline();
        return true;
    }

    List<WLAN_ACCESSPOINT> accessPoints() {
        List<WLAN_ACCESSPOINT> list = new ArrayList<>();
        for (int i = 0; i < networks.length(); i++) {
            JSONObject n = networks.optJSONObject(i);
            WLAN_ACCESSPOINT ap = new WLAN_ACCESSPOINT();
            ap.szSSID = n.optString("ssid");
            ap.szBSSID = n.optString("bssid");
            ap.nQuality = n.optInt("quality");
            ap.nEncry = n.optInt("encry");
            ap.nAuthMode = n.optInt("authMode");
            ap.nEncrAlgr = n.optInt("encrAlgr");
            list.add(ap);
        }
        return list;
    }

    DEVICE_NET_INFO_EX info() {
        DEVICE_NET_INFO_EX info = new DEVICE_NET_INFO_EX();
        info.iIPVersion = 4;
        INetSDK.put(info.szIP, ip);
        INetSDK.put(info.szMac, mac);
        INetSDK.put(info.szSerialNo, serial);
        INetSDK.put(info.szDeviceType, model);
        info.byInitStatus = (byte) initStatus;
        info.byPwdResetWay = (byte) pwdResetWay;
        info.bySpecialAbility = (byte) specialAbility;
        return info;
    }

    /** True while the phone's Wi-Fi is on the network this camera is on, or on its hotspot. */
    boolean visible() {
        String ssid = phoneSsid();
        return ssid != null && (ssid.equals(network) || ssid.equals(hotspot));
    }

    /** The camera with that MAC wherever it is (smart config reaches cameras on no network). */
    public static SimulatedCamera byMac(String mac) {
        for (SimulatedCamera c : ALL) if (c.mac.equalsIgnoreCase(mac)) return c;
        return null;
    }

    public static SimulatedCamera bySerial(String serial) {
        for (SimulatedCamera c : ALL) if (c.serial.equals(serial)) return c;
        return null;
    }

    /** The camera answering at this address: its own address, or on its hotspot the phone's gateway. */
    static SimulatedCamera at(String ip) {
        WifiManager wifi = wifi();
        for (SimulatedCamera c : ALL) {
            if (!c.visible()) continue;
            if (c.ip.equals(ip) || c.hotspot.equals(phoneSsid())
                    && wifi.getDhcpInfo() != null && Formatter.formatIpAddress(wifi.getDhcpInfo().gateway).equals(ip)) return c;
        }
        return null;
    }

    private static WifiManager wifi() {
        Application app = ActivityThread.currentApplication();
        return app == null ? null : (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    private static String phoneSsid() {
        WifiManager wifi = wifi();
        String ssid = wifi == null ? null : wifi.getConnectionInfo().getSSID();
        return ssid == null ? null : ssid.replace("\"", "");
    }
}
