// Stand-in for the open platform SDK's TrustAllX509TrustManager (the vendor SDK is not part of this project): remembers the host whose certificate the client accepts.
package com.lorreno.opensdk.api.utils.ssl;

public class TrustAllX509TrustManager {
    private static String host;

    public static void setHost(String h) {
        host = h;
    }
}
