package com.talberel.rnadddevice.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.util.List;

/**
 * What the phone knows of the Wi-Fi network it is on.
 */
public class DHWifiUtil {
    private final WifiManager mWifiManager;

    public DHWifiUtil(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The gateway address; on a device hotspot that is the device. Empty when not on Wi-Fi. */
    public String getGatewayIp() {
        DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
        return dhcpInfo == null ? "" : Formatter.formatIpAddress(dhcpInfo.gateway);
    }

    /** The last scan's result for the network the phone is on, null if the scan did not see it. */
    public ScanResult getScanResult() {
        String ssid = mWifiManager.getConnectionInfo().getSSID();
        List<ScanResult> results = mWifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (("\"" + result.SSID + "\"").equals(ssid)) {
                    return result;
                }
            }
        }
        return null;
    }
}
