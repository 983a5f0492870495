package com.talberel.businesslogic.deviceservice;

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
}
