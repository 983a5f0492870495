package com.talberel.rnadddevice.model;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.WLAN_ACCESSPOINT;
import com.talberel.rnadddevice.base.LCBusinessHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Device calls of the add-device steps, each run off the calling thread. The result goes to the
 * handler: what 1 with the result in obj on success, what 3 on failure.
 */
public class DeviceAddModel {
    private static final DeviceAddModel sInstance = new DeviceAddModel();
    private static final int WAIT_TIME = 5000;
    private final DeviceAddInfo mDeviceInfoCache = new DeviceAddInfo();

    public static DeviceAddModel newInstance() {
        return sInstance;
    }

    public DeviceAddInfo getDeviceInfoCache() {
        return mDeviceInfoCache;
    }

    /** Logs into the device at ip as admin and posts the List<WlanInfo> of the networks it sees. */
    public void getSoftApWifiList(final String ip, final String devicePwd, final LCBusinessHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long loginId = INetSDK.Login(ip, "admin", devicePwd);
                if (loginId == 0) {
                    handler.obtainMessage(3).sendToTarget();
                    return;
                }
                List<WLAN_ACCESSPOINT> aps = INetSDK.QueryWlanAccessPoints(loginId, WAIT_TIME);
                INetSDK.Logout(loginId);
                if (aps == null) {
                    handler.obtainMessage(3).sendToTarget();
                    return;
                }
                List<WlanInfo> list = new ArrayList<>();
                for (WLAN_ACCESSPOINT ap : aps) {
                    WlanInfo wlanInfo = new WlanInfo();
                    wlanInfo.setWlanSSID(ap.szSSID);
                    wlanInfo.setWlanBSSID(ap.szBSSID);
                    wlanInfo.setWlanQuality(ap.nQuality);
                    wlanInfo.setWlanEncry(ap.nEncry);
                    wlanInfo.setWlanAuthMode(ap.nAuthMode);
                    wlanInfo.setWlanEncrAlgr(ap.nEncrAlgr);
                    list.add(wlanInfo);
                }
                handler.obtainMessage(1, list).sendToTarget();
            }
        }).start();
    }

    /** Sends the network to a device on its own hotspot, which needs no login, and posts whether it took it. */
    public void connectWifi4Sc(final String ip, final WlanInfo wlanInfo, final String wlanPwd, final LCBusinessHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(handler, INetSDK.SetWlanConfig(ip, toAccessPoint(wlanInfo), wlanPwd, WAIT_TIME));
            }
        }).start();
    }

    /** As connectWifi4Sc, after logging in with the device password. */
    public void connectWifi(final String ip, final String devicePwd, final WlanInfo wlanInfo, final String wlanPwd,
                            final LCBusinessHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long loginId = INetSDK.Login(ip, "admin", devicePwd);
                boolean ok = loginId != 0 && INetSDK.SetWlanConfig(ip, toAccessPoint(wlanInfo), wlanPwd, WAIT_TIME);
                INetSDK.Logout(loginId);
                post(handler, ok);
            }
        }).start();
    }

    private static void post(LCBusinessHandler handler, boolean ok) {
        handler.obtainMessage(ok ? 1 : 3, ok).sendToTarget();
    }

    private static WLAN_ACCESSPOINT toAccessPoint(WlanInfo wlanInfo) {
        WLAN_ACCESSPOINT ap = new WLAN_ACCESSPOINT();
        ap.szSSID = wlanInfo.getWlanSSID();
        ap.szBSSID = wlanInfo.getWlanBSSID();
        ap.nQuality = wlanInfo.getWlanQuality();
        ap.nEncry = wlanInfo.getWlanEncry();
        ap.nAuthMode = wlanInfo.getWlanAuthMode();
        ap.nEncrAlgr = wlanInfo.getWlanEncrAlgr();
        return ap;
    }
}
