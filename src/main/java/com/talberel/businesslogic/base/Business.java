/*
 * Process-wide singleton that keeps the EnvironmentConfig passed to build and pushes host, client
 * safe code, app token and user id into the SDK and client classes. build must run before setHost
 * and before CivilProtocolImpl is first used, since both read the stored config.
 */
package com.talberel.businesslogic.base;

import com.android.business.exception.BusinessException;
import com.velvara.logmodule.LogHelperEx;
import com.talberel.businesslogic.civil.CivilClient;
import com.hsview.client.HsviewClientEnvironment;
import com.lorreno.common.log.Logger;
import com.lorreno.opensdk.LCOpenSDK_Api;

public class Business {
    private static String SafeCode="YOUR_CLIENT_SAFE_CODE";
    /**
     * volatile lets the double-checked locking in getInstance see a fully built object.
     */
    private static volatile Business instance;

    public void build(EnvironmentConfig config) throws BusinessException {//初始化
        this.environmentConfig = config;
    }
    private Business() {
    }

    private static String TAG = "Business";

    public static Business getInstance() {
        if (instance == null) {
            synchronized (Business.class) {
                if (instance == null) {
                    instance = new Business();
                }
            }
        }
        return instance;
    }

    public void setLorrenoHost(String env) {
        // The name must match exactly; all three cases set the same host and prefix and differ
        // only in the log setting. Any other value, such as lower case, leaves the host unchanged
        // but still sets the safe code, and a null env throws NullPointerException.
        if(env.equals("Release")) {
            LCOpenSDK_Api.setHost("10.38.142.52:80");
            LCOpenSDK_Api.setUriPrefix("/gateway/media-paas/media/");
            Logger.setLogLevel(5, "");
        }else if(env.equals("Test")) {
            LCOpenSDK_Api.setHost("10.38.142.52:80");
            LCOpenSDK_Api.setUriPrefix("/gateway/media-paas/media/");
            Logger.setLogLevel(0, "");
        }else if(env.equals("Debug")) {
            LCOpenSDK_Api.setHost("10.38.142.52:80");
            LCOpenSDK_Api.setUriPrefix("/gateway/media-paas/media/");
            LogHelperEx.setLogEnabled(true);
        }

        LCOpenSDK_Api.setClientSafeCode(SafeCode);
    }
    
    /**
     * Unlike setLorrenoHost, this sets no safe code; call setClientSafeCode separately.
     */
    public void setLCHost(String host) {
        LCOpenSDK_Api.setHost(host);
        LCOpenSDK_Api.setUriPrefix("/gateway/media-paas/media/");
        LCOpenSDK_Api.setCaInfo(-1, "");
    }

    public void setClientSafeCode(String safeCode) {
        LCOpenSDK_Api.setClientSafeCode(safeCode);
    }

    public void setHost(String host) {//设置云平台地址
        // Updates both the stored config and the already-initialised CivilClient, so later
        // requests and later reads of the config use the same host.
        environmentConfig.setHost(host);
        CivilClient.instance().setHost(host);
    }

    public void setAppToken(String appToken) {//设置AppToken
        HsviewClientEnvironment.setAppToken(appToken);
    }

    public void setUserId(String userId) {//设置用户ID
        HsviewClientEnvironment.setUserId(userId);
    }



    public EnvironmentConfig getEnvironmentConfig() {
        return environmentConfig;
    }


    private EnvironmentConfig environmentConfig;
}
