// Stand-in for the device network SDK (the SDK and its native library are not part of this project): the calls the app makes, answered by the simulated cameras of SimulatedCamera.
package com.company.NetSDK;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class INetSDK {
    private static final AtomicLong handles = new AtomicLong();
    private static final Map<Long, CB_fSearchDevicesCB> searches = new ConcurrentHashMap<>();
    private static final Map<Long, SimulatedCamera> logins = new ConcurrentHashMap<>();
    private static volatile CB_fDisConnect disConnect;
    private static volatile boolean log;

    public static boolean Init(CB_fDisConnect cbDisConnect) {
        disConnect = cbDisConnect;
        return true;
    }

    public static void Cleanup() {
        disConnect = null;
        searches.clear();
        logins.clear();
    }

    public static boolean LogOpen(boolean print) {
        log = print;
        return true;
    }

    /** Reports every camera on the phone's network now, and each that joins it later, until stopped; 0 before Init. */
    public static long StartSearchDevices(CB_fSearchDevicesCB cb) {
        if (disConnect == null) return 0;
        long handle = handles.incrementAndGet();
        searches.put(handle, cb);
        for (SimulatedCamera c : SimulatedCamera.ALL) {
            if (c.visible()) answer(cb, c);
        }
        return handle;
    }

    public static boolean StopSearchDevices(long lSearchHandle) {
        return searches.remove(lSearchHandle) != null;
    }

    static void announce(SimulatedCamera c) {
        if (!c.visible()) return;
        for (CB_fSearchDevicesCB cb : searches.values()) answer(cb, c);
    }

    private static void answer(CB_fSearchDevicesCB cb, SimulatedCamera c) {
        if (log) System.out.println("NetSDK search answer " + c.serial);
        cb.invoke(c.info());
    }

    /** Sets the admin password of the camera with pInitAccountIn.szMac on the phone's network. */
    public static boolean InitDevAccount(NET_IN_INIT_DEVICE_ACCOUNT pInitAccountIn, NET_OUT_INIT_DEVICE_ACCOUNT pInitAccountOut, int nWaitTime, String szLocalIp) {
        SimulatedCamera c = SimulatedCamera.byMac(str(pInitAccountIn.szMac));
        return init(c != null && c.visible() ? c : null, pInitAccountIn);
    }

    public static boolean InitDevAccountByIP(NET_IN_INIT_DEVICE_ACCOUNT pInitAccountIn, NET_OUT_INIT_DEVICE_ACCOUNT pInitAccountOut, int nWaitTime, String szLocalIp, String szDeviceIp) {
        return init(SimulatedCamera.at(szDeviceIp), pInitAccountIn);
    }

    private static boolean init(SimulatedCamera c, NET_IN_INIT_DEVICE_ACCOUNT in) {
        if (log) System.out.println("NetSDK init " + (c == null ? "no camera" : c.serial));
        return c != null && c.init(str(in.szUserName), str(in.szPwd));
    }

    /** Gives the camera that answered with this serial the address in szIP. */
    public static boolean ModifyDevice(DEVICE_NET_INFO_EX pDevNetInfo, int nWaitTime) {
        SimulatedCamera c = SimulatedCamera.bySerial(str(pDevNetInfo.szSerialNo));
        if (c == null || !c.visible()) return false;
        c.ip = str(pDevNetInfo.szIP);
        return true;
    }

    /** Opens the camera's way to the cloud: on a router network it then reports itself online. */
    public static boolean SetNetAccess(DEVICE_NET_INFO_EX pDevNetInfo, String szKey, int nWaitTime) {
        SimulatedCamera c = SimulatedCamera.bySerial(str(pDevNetInfo.szSerialNo));
        if (c == null || !c.visible() || c.network == null) return false;
        c.reportOnline();
        return true;
    }

    /** Returns a login handle, 0 when no camera answers at that address or the name or password is wrong. */
    public static long Login(String szIp, String szUser, String szPwd) {
        SimulatedCamera c = SimulatedCamera.at(szIp);
        if (c == null || !"admin".equals(szUser) || c.password == null || !c.password.equals(szPwd)) return 0;
        long handle = handles.incrementAndGet();
        logins.put(handle, c);
        return handle;
    }

    public static boolean Logout(long lLoginID) {
        return logins.remove(lLoginID) != null;
    }

    /** The networks the logged-in camera sees, null for a bad handle. */
    public static List<WLAN_ACCESSPOINT> QueryWlanAccessPoints(long lLoginID, int nWaitTime) {
        SimulatedCamera c = logins.get(lLoginID);
        return c == null ? null : c.accessPoints();
    }

    /** Hands a camera on its own hotspot a network to join; true when it joined. */
    public static boolean SetWlanConfig(String szIp, WLAN_ACCESSPOINT pAccessPoint, String szPwd, int nWaitTime) {
        SimulatedCamera c = SimulatedCamera.at(szIp);
        return c != null && c.join(pAccessPoint.szSSID, szPwd);
    }

    static String str(byte[] b) {
        return new String(b, StandardCharsets.UTF_8).trim();
    }

    static void put(byte[] dst, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, dst, 0, Math.min(b.length, dst.length));
    }
}
