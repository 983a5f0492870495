/*
 * Wraps the system WifiManager for the add-device flow: turning Wi-Fi on, reading the current
 * connection, scanning, finding a saved network by name, leaving the current network, guessing a
 * network's security from the last scan, and saving and joining a network. Saved configurations
 * and connection info use quoted names, so each lookup adds quotes where they are needed.
 * connectWifi chooses WPA or open depending on whether a password was given, then hands off to
 * connectWifiEx, which replaces any saved network of that name before joining.
 */
package com.talberel.rnadddevice.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

/**
 * The phone's Wi-Fi: turning it on, finding saved networks and joining a network.
 */
public class WifiUtil {

    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS
    }

    private final WifiManager mWifiManager;

    public WifiUtil(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        // Asks to turn Wi-Fi on only when it is off. The request is not awaited, so Wi-Fi may
        // still be starting when this returns.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public WifiInfo getCurrentWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    public void startScan() {
        // Only requests a scan; the results arrive later through getScanResults, which
        // getCipherType reads.
        mWifiManager.startScan();
    }

    /** The saved configuration of the network with that name, given quoted or not; null if none. */
    public WifiConfiguration IsExsits(String ssid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        // A null name or a missing saved-network list both give null.
        if (ssid == null || configs == null) {
            return null;
        }
        // Adds quotes unless the name already starts with one, to match how saved configurations
        // store SSIDs; for example, MyNet becomes "MyNet", while "MyNet" stays as it is.
        String quoted = ssid.startsWith("\"") ? ssid : "\"" + ssid + "\"";
        for (WifiConfiguration config : configs) {
            // The first saved entry with that exact quoted name is returned.
            if (quoted.equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }

    /** Leaves the current network unless it already is ssid. */
    public void disconnectCurrentWifi(String ssid) {
        WifiInfo info = getCurrentWifiInfo();
        // Connection info reports the name quoted, so ssid is quoted before the comparison, and
        // nothing changes when the phone is already on ssid. Disabling the network before
        // disconnecting keeps the phone from rejoining it on its own.
        if (info != null && !("\"" + ssid + "\"").equals(info.getSSID())) {
            mWifiManager.disableNetwork(info.getNetworkId());
            mWifiManager.disconnect();
        }
    }

    /** The security of the network as the last scan saw it; open when it was not seen. */
    public WifiCipherType getCipherType(String ssid) {
        List<ScanResult> results = mWifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // Scan results list names unquoted, so ssid must be given bare here. A matching
                // entry whose capabilities mention WPA counts as WPA, and WPA is checked before
                // WEP; for example, "[WPA2-PSK-CCMP][ESS]" gives WPA. A match with neither lets
                // the loop go on to later entries.
                if (ssid.equals(result.SSID) && result.capabilities != null) {
                    if (result.capabilities.contains("WPA")) {
                        return WifiCipherType.WIFICIPHER_WPA;
                    }
                    if (result.capabilities.contains("WEP")) {
                        return WifiCipherType.WIFICIPHER_WEP;
                    }
                }
            }
        }
        // No match, or matches that mention neither WPA nor WEP, give NOPASS, so a network missing
        // from the last scan is treated as open.
        return WifiCipherType.WIFICIPHER_NOPASS;
    }

    /** Saves the network afresh and connects to it; true when the connect request was taken. */
    public boolean connectWifiEx(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        // Configuration fields expect quoted text, so the name and key are wrapped in quotes.
        config.SSID = "\"" + ssid + "\"";
        if (type == WifiCipherType.WIFICIPHER_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if (type == WifiCipherType.WIFICIPHER_WEP) {
            // WEP puts the password in key slot 0 and uses shared-key authentication.
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        // Any saved entry with the same name is removed first, so the new credentials replace the
        // old ones instead of sitting beside them.
        WifiConfiguration old = IsExsits(ssid);
        if (old != null) {
            mWifiManager.removeNetwork(old.networkId);
        }
        int netId = mWifiManager.addNetwork(config);
        // addNetwork returns -1 on failure, and the && chain stops at the first step that fails. A
        // true result means the network was added, enabled ahead of the others and a reconnect was
        // requested; it does not mean the connection is up.
        return netId != -1 && mWifiManager.enableNetwork(netId, true) && mWifiManager.reconnect();
    }

    /**
     * An empty or null password chooses an open network and anything else chooses WPA; WEP is
     * never picked here. For example, connectWifi("Cam", "") saves Cam as an open network.
     */
    public boolean connectWifi(String ssid, String password) {
        return connectWifiEx(ssid, password,
                TextUtils.isEmpty(password) ? WifiCipherType.WIFICIPHER_NOPASS : WifiCipherType.WIFICIPHER_WPA);
    }
}
