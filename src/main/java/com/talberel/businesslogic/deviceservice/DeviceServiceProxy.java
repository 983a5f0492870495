package com.talberel.businesslogic.deviceservice;

import android.os.Handler;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_INIT_DEVICE_ACCOUNT;
import com.company.NetSDK.NET_OUT_INIT_DEVICE_ACCOUNT;

import java.util.concurrent.Callable;

/**
 * Runs device work off the main thread and posts the result to the caller's handler.
 */
public class DeviceServiceProxy {
    private static final DeviceServiceProxy sInstance = new DeviceServiceProxy();

    private DeviceServiceProxy() {
    }

    public static DeviceServiceProxy getInstance() {
        return sInstance;
    }

    // ---- cloud calls ----

    // ---- device calls (device network SDK) ----
    // Each posts what 1 with the call's Boolean result in obj, or what 0 if the call threw.

    private static final int DEVICE_WAIT_TIME = 5000;

    public void asyncLogOpen(final boolean print, Handler handler) {
        runDeviceCall(handler, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return INetSDK.LogOpen(print);
            }
        });
    }

    public void asyncInitDevAccount(final DEVICE_NET_INFO_EX info, final String pwd, Handler handler) {
        runDeviceCall(handler, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return INetSDK.InitDevAccount(initAccount(info, pwd), new NET_OUT_INIT_DEVICE_ACCOUNT(), DEVICE_WAIT_TIME, null);
            }
        });
    }

    public void asyncInitDevAccountByIp(final DEVICE_NET_INFO_EX info, final String pwd, Handler handler) {
        runDeviceCall(handler, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return INetSDK.InitDevAccountByIP(initAccount(info, pwd), new NET_OUT_INIT_DEVICE_ACCOUNT(), DEVICE_WAIT_TIME,
                        null, new String(info.szIP).trim());
            }
        });
    }

    /** Gives the device the address in info.szIP. */
    public void asyncModifyDevice(final DEVICE_NET_INFO_EX info, String key, Handler handler) {
        runDeviceCall(handler, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return INetSDK.ModifyDevice(info, DEVICE_WAIT_TIME);
            }
        });
    }

    public void asyncSetNetAccess(final DEVICE_NET_INFO_EX info, final String key, Handler handler) {
        runDeviceCall(handler, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return INetSDK.SetNetAccess(info, key, DEVICE_WAIT_TIME);
            }
        });
    }

    public void asyncStopSearchDevices(final long searchHandle, Handler handler) {
        runDeviceCall(handler, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return INetSDK.StopSearchDevices(searchHandle);
            }
        });
    }

    private static NET_IN_INIT_DEVICE_ACCOUNT initAccount(DEVICE_NET_INFO_EX info, String pwd) {
        NET_IN_INIT_DEVICE_ACCOUNT in = new NET_IN_INIT_DEVICE_ACCOUNT();
        System.arraycopy(info.szMac, 0, in.szMac, 0, info.szMac.length);
        System.arraycopy("admin".getBytes(), 0, in.szUserName, 0, "admin".length());
        System.arraycopy(pwd.getBytes(), 0, in.szPwd, 0, Math.min(pwd.getBytes().length, in.szPwd.length));
        in.byPwdResetWay = info.byPwdResetWay;
        return in;
    }

    private static void runDeviceCall(final Handler handler, final Callable<Boolean> call) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.obtainMessage(1, call.call()).sendToTarget();
                } catch (Exception e) {
                    handler.obtainMessage(0, e).sendToTarget();
                }
            }
        }).start();
    }
}
