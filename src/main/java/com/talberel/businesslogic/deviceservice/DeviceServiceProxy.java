package com.talberel.businesslogic.deviceservice;

import android.os.Handler;

import com.android.business.exception.BusinessException;
import com.hsview.client.api.device.lorreno.CheckDeviceBindOrNot;
import com.talberel.businesslogic.base.BusinessTask;
import com.talberel.businesslogic.civil.CivilProtocolImpl;
import com.talberel.businesslogic.utils.RestApiUtil;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_INIT_DEVICE_ACCOUNT;
import com.company.NetSDK.NET_OUT_INIT_DEVICE_ACCOUNT;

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

    private static final int WAIT_ONLINE_TRIES = 60;

    /**
     * Posts Boolean: whether the platform sees the device connected.
     */
    public void asynCheckDeviceOnline(final String deviceId, Handler handler) {
        BusinessTask.post(handler, new BusinessTask.Call() {
            @Override
            public Object run() throws Exception {
                return CivilProtocolImpl.getInstance().checkDeviceOnline(deviceId).data.onLine;
            }
        });
    }

    /**
     * Posts null when the device is not bound, else Boolean whether it is bound to this account.
     */
    public void asynCheckDeviceBind(final String deviceId, Handler handler) {
        BusinessTask.post(handler, new BusinessTask.Call() {
            @Override
            public Object run() throws Exception {
                CheckDeviceBindOrNot.ResponseData data = CivilProtocolImpl.getInstance().checkDeviceBindOrNot(deviceId).data;
                return data.isBind ? (Object) data.isMine : null;
            }
        });
    }

    /**
     * Asks the platform once a second until the device is online, then posts Boolean true. Stops
     * when the handler is cancelled, and fails after WAIT_ONLINE_TRIES answers of offline.
     */
    public void asyncWaitOnline(final String deviceId, final Handler handler) {
        BusinessTask.post(handler, new BusinessTask.Call() {
            @Override
            public Object run() throws Exception {
                for (int i = 0; i < WAIT_ONLINE_TRIES && BusinessTask.isWanted(handler); i++) {
                    if (CivilProtocolImpl.getInstance().checkDeviceOnline(deviceId).data.onLine) {
                        return true;
                    }
                    Thread.sleep(1000);
                }
                throw new BusinessException(-1, "device " + deviceId + " is not online");
            }
        });
    }

    /**
     * Binds the device to the store and posts its bound-device info. The platform checks only the
     * password in the auth slot (devPassword); password is what the device was set up with.
     */
    public void asynBindDevice(final String storeId, final String deviceId, final String code, final String devPassword,
                               String password, final int type, Handler handler) {
        BusinessTask.post(handler, new BusinessTask.Call() {
            @Override
            public Object run() throws Exception {
                CivilProtocolImpl.getInstance().bindDevice(storeId, deviceId, code, devPassword, type);
                return RestApiUtil.parseBindDeviceInfo(CivilProtocolImpl.getInstance().bindDeviceInfo(deviceId).data);
            }
        });
    }

    /**
     * Posts the DeviceInfo of a device bound to this account; fails when it is not bound.
     */
    public void asynBindDeviceInfo(final String deviceId, String password, Handler handler) {
        BusinessTask.post(handler, new BusinessTask.Call() {
            @Override
            public Object run() throws Exception {
                return RestApiUtil.parseBindDeviceInfo(CivilProtocolImpl.getInstance().bindDeviceInfo(deviceId).data);
            }
        });
    }

    /**
     * Posts a DeviceInfo with the ability and Wi-Fi config mode of a device not bound yet.
     */
    public void asynUnBindDeviceInfo(final String deviceId, final String token, Handler handler) {
        BusinessTask.post(handler, new BusinessTask.Call() {
            @Override
            public Object run() throws Exception {
                return RestApiUtil.parseUniDeviceInfo(CivilProtocolImpl.getInstance().unBindDeviceInfo(deviceId, token).data, deviceId);
            }
        });
    }

    /**
     * Renames the device, or its channel channelId when that is not empty; posts Boolean true.
     */
    public void asyncModifyDeviceName(final String deviceId, final String channelId, final String name, Handler handler) {
        BusinessTask.post(handler, new BusinessTask.Call() {
            @Override
            public Object run() throws Exception {
                CivilProtocolImpl.getInstance().modifyDeviceName(deviceId, channelId, name);
                return true;
            }
        });
    }

    /**
     * Moves the channel's pan-tilt head in one direction for duration ms; posts Boolean true.
     */
    public void asyncControlMovePTZ(final String deviceId, final String channelId, final String operation, final String token,
                                    final long duration, Handler handler) {
        BusinessTask.post(handler, new BusinessTask.Call() {
            @Override
            public Object run() throws Exception {
                CivilProtocolImpl.getInstance().controlMovePTZ(deviceId, channelId, operation, token, duration);
                return true;
            }
        });
    }

    // ---- device calls (device network SDK) ----
    // Each posts Boolean: the SDK call's result.

    private static final int DEVICE_WAIT_TIME = 5000;

    public void asyncLogOpen(final boolean print, Handler handler) {
        BusinessTask.post(handler, new BusinessTask.Call() {
            @Override
            public Object run() throws Exception {
                return INetSDK.LogOpen(print);
            }
        });
    }

    public void asyncInitDevAccount(final DEVICE_NET_INFO_EX info, final String pwd, Handler handler) {
        BusinessTask.post(handler, new BusinessTask.Call() {
            @Override
            public Object run() throws Exception {
                return INetSDK.InitDevAccount(initAccount(info, pwd), new NET_OUT_INIT_DEVICE_ACCOUNT(), DEVICE_WAIT_TIME, null);
            }
        });
    }

    public void asyncInitDevAccountByIp(final DEVICE_NET_INFO_EX info, final String pwd, Handler handler) {
        BusinessTask.post(handler, new BusinessTask.Call() {
            @Override
            public Object run() throws Exception {
                return INetSDK.InitDevAccountByIP(initAccount(info, pwd), new NET_OUT_INIT_DEVICE_ACCOUNT(),
                        DEVICE_WAIT_TIME, null, new String(info.szIP).trim());
            }
        });
    }

    /**
     * Gives the device the address in info.szIP.
     */
    public void asyncModifyDevice(final DEVICE_NET_INFO_EX info, String key, Handler handler) {
        BusinessTask.post(handler, new BusinessTask.Call() {
            @Override
            public Object run() throws Exception {
                return INetSDK.ModifyDevice(info, DEVICE_WAIT_TIME);
            }
        });
    }

    public void asyncSetNetAccess(final DEVICE_NET_INFO_EX info, final String key, Handler handler) {
        BusinessTask.post(handler, new BusinessTask.Call() {
            @Override
            public Object run() throws Exception {
                return INetSDK.SetNetAccess(info, key, DEVICE_WAIT_TIME);
            }
        });
    }

    public void asyncStopSearchDevices(final long searchHandle, Handler handler) {
        BusinessTask.post(handler, new BusinessTask.Call() {
            @Override
            public Object run() throws Exception {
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
}
