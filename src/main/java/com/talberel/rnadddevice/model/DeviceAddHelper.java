package com.talberel.rnadddevice.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.talberel.rnadddevice.util.WifiUtil;

/**
 * Moves the phone between the device hotspot and the network it was on before.
 */
public class DeviceAddHelper {

    public interface BindNetworkListener {
        void onBindWifiListener();
    }

    /** A device known by its serial is added through its SC hotspot, which takes the hotspot password. */
    public static boolean isSupportAddBySc(DeviceAddInfo info) {
        return !TextUtils.isEmpty(info.getDeviceSn());
    }

    /** Unbinds the app from the hotspot network, forgets that network and leaves it. */
    public static void clearNetWork(Context context) {
        connectivity(context).bindProcessToNetwork(null);
        WifiConfiguration hot = new WifiUtil(context).IsExsits(DeviceAddModel.newInstance().getDeviceInfoCache().getSsid());
        if (hot != null) {
            wifi(context).removeNetwork(hot.networkId);
        }
        wifi(context).disconnect();
    }

    public static void connectPreviousWifi(Context context) {
        WifiConfiguration previous = new WifiUtil(context).IsExsits(DeviceAddModel.newInstance().getDeviceInfoCache().getPreviousSsid());
        if (previous != null) {
            wifi(context).enableNetwork(previous.networkId, true);
            wifi(context).reconnect();
        }
    }

    /** Sends the app's traffic through the Wi-Fi network (the hotspot has no internet, so it is not the default). */
    public static void bindNetwork(Context context, BindNetworkListener listener) {
        ConnectivityManager cm = connectivity(context);
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                cm.bindProcessToNetwork(network);
                listener.onBindWifiListener();
                return;
            }
        }
    }

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
