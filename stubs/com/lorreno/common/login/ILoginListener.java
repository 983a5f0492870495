// Stand-in for the vendor common library's login callback interface (vendor SDK with no registry): the callbacks LoginListener receives.
package com.lorreno.common.login;

public interface ILoginListener {
    void onDeviceState(String deviceSn, int state, String info);

    int onLoginResult(int requestId, String deviceSn, int result, int errno, String deviceUrl);

    void onNetSDKDisconnect(String deviceSn, int obj);

    void onP2PLogInfo(String logInfo);
}
