package com.lorreno.opensdk.login;

/**
 * Subscribes to LoginListener for the login module's messages.
 */
public interface ILoginObserver {
    void onDeviceState(String deviceSn, int state, String info);

    int onLoginResult(int requestId, String deviceSn, int result, int errno, String deviceUrl);

    void onNetSDKDisconnect(String deviceSn, int obj);

    void onP2PLogInfo(String logInfo);
}
