/*
 * Forwards start, stop and hasReceiveSign to a single LinkIPC made with the given timeout, and
 * defines the message code posted when a reply's serial number matches.
 */
package com.example.dhcommonlib.smartConfig;

import android.os.Handler;

public class LinkIPCProxy {
    private LinkIPC mLinkIPC = null;

    public static final int LINKIPC_RECEIVE_SUCCESS_MSG = 22345;

    public LinkIPCProxy(int timeOut){
        mLinkIPC = new LinkIPC(timeOut);
    }

    public void start(String ssid,String password,String wifiMode,String login_token){
        mLinkIPC.start(ssid,password,wifiMode,login_token);
    }

    public void stop(){
        mLinkIPC.stop();
    }

    public void hasReceiveSign(String loginToken,Handler handler){
        mLinkIPC.hasReceiveSign(loginToken,handler);
    }
}
