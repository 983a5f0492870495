/*
 * Keeps one shared instance that starts and ends the device network SDK. init registers a
 * disconnect callback and cleanup shuts the SDK down.
 */
package com.talberel.rnadddevice.base;

import com.company.NetSDK.CB_fDisConnect;
import com.company.NetSDK.INetSDK;
import com.talberel.rnadddevice.util.LogUtil;

/**
 * Starts and ends the device network SDK once for the module.
 */
public class NetSDKLib {
    private static final NetSDKLib sInstance = new NetSDKLib();

    public static NetSDKLib getInstance() {
        return sInstance;
    }

    public void init() {
        // The callback only logs the address of the device that dropped; it neither reconnects nor
        // tells any caller.
        INetSDK.Init(new CB_fDisConnect() {
            @Override
            public void invoke(long lLoginID, String pchDVRIP, int nDVRPort) {
                LogUtil.debugLog("NetSDKLib", "disconnect " + pchDVRIP);
            }
        });
    }

    public void cleanup() {
        INetSDK.Cleanup();
    }
}
