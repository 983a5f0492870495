/*
 * Gives Robolectric's WifiManager a configured network for the SSID, then enables it and
 * reconnects. It marks the supplicant state completed and makes a connected Wi-Fi NetworkInfo the
 * active network, so WifiManager and ConnectivityManager both report the phone as on Wi-Fi.
 */
package com.calvolor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Puts Robolectric's phone on a Wi-Fi network, as the add-device pages and the start need it. */
public class PhoneWifi {
    public static WifiManager on(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        // Android keeps configured SSIDs wrapped in double quotes, so "shop" is stored with its
        // quotes.
        config.SSID = "\"" + ssid + "\"";
        wifi.enableNetwork(wifi.addNetwork(config), true);
        wifi.reconnect();
        shadowOf(wifi.getConnectionInfo()).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return wifi;
    }
}
