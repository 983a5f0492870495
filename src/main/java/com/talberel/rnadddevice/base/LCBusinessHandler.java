package com.talberel.rnadddevice.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the result of a device call on the main thread.
 */
public abstract class LCBusinessHandler extends Handler {

    public LCBusinessHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        handleBusiness(msg);
    }

    public abstract void handleBusiness(Message msg);
}
