// Stand-in for the open SDK's P2P login manager (vendor SDK with no registry): keeps the P2P server and the devices it is given, and opens a local port on 127.0.0.1 for each of those devices.
package com.lorreno.opensdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

public class LCOpenSDK_LoginManager {
    private static final LCOpenSDK_LoginManager sInstance = new LCOpenSDK_LoginManager();
    private final Map<String, ServerSocket> ports = new HashMap<>();
    private String server;

    public static LCOpenSDK_LoginManager getInstance() {
        return sInstance;
    }

    /** 0 when the server is kept, -1 without a host or port. */
    public synchronized int initP2pSvrWithHost(String host, int port, String userName, String passWord, boolean isRelay) {
        if (host == null || host.isEmpty() || port <= 0) return -1;
        server = host + ":" + port;
        return 0;
    }

    /** Takes the devices (a JSON array of objects with "sn") on the token: 0, or -1 without server or token, or for bad JSON. */
    public synchronized int addDevices(String token, String devicesJsonStr) {
        if (server == null || token == null || token.isEmpty()) return -1;
        try {
            JSONArray devices = new JSONArray(devicesJsonStr);
            for (int i = 0; i < devices.length(); i++) {
                String sn = devices.getJSONObject(i).getString("sn");
                if (!ports.containsKey(sn)) ports.put(sn, new ServerSocket(0, 1, InetAddress.getLoopbackAddress()));
            }
            return 0;
        } catch (JSONException | IOException e) {
            return -1;
        }
    }

    /** The port of the socket opened on 127.0.0.1 for the device (a JSON object with "sn"), or -1 for a device not added; nothing is relayed through it. */
    public synchronized int getP2PPort(String deviceJsonStr, int timeout) {
        try {
            ServerSocket socket = ports.get(new JSONObject(deviceJsonStr).getString("sn"));
            return socket == null ? -1 : socket.getLocalPort();
        } catch (JSONException e) {
            return -1;
        }
    }
}
