// Stand-in for the open platform SDK's LCOpenSDK_Api (the vendor SDK is not part of this project): keeps the platform host and hands prefix, safe code and certificate settings to ClientEnvironment.
package com.lorreno.opensdk;

import com.lorreno.opensdk.api.client.ClientEnvironment;

public class LCOpenSDK_Api {
    private static String host = "";

    public static void setHost(String h) {
        host = h;
    }

    public static String getHost() {
        return host;
    }

    public static void setUriPrefix(String prefix) {
        ClientEnvironment.setPrefixUri(prefix);
    }

    public static void setClientSafeCode(String code) {
        ClientEnvironment.setClientSafeCode(code);
    }

    public static void setCaInfo(int iSwitch, String info) {
        ClientEnvironment.setCaInfo(iSwitch, info);
    }
}
