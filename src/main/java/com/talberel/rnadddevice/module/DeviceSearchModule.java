/*
 * Starts one device search through the SDK and stops it, keeping the search handle in between. The
 * constructor takes a Context but does not use it.
 */
package com.talberel.rnadddevice.module;

import android.content.Context;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.INetSDK;

/**
 * Holds the one device search the module runs.
 */
public class DeviceSearchModule {
    private long mSearchHandle;

    public DeviceSearchModule(Context context) {
    }

    public void startSearchDevices(CB_fSearchDevicesCB cb) {
        mSearchHandle = INetSDK.StartSearchDevices(cb);
    }

    public void stopSearchDevices() {
        // A handle of zero means no search is held, so stopping twice, or stopping before any
        // start, does nothing.
        if (mSearchHandle != 0) {
            INetSDK.StopSearchDevices(mSearchHandle);
            mSearchHandle = 0;
        }
    }
}
