// Stand-in for the business library's BaseHandler (the vendor library is not part of this project): a Handler that passes each message to handleBusiness until it is cancelled.
package com.android.business.common;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseHandler extends Handler {
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    @Override
    public void handleMessage(Message msg) {
        if (!cancelled.get()) {
            handleBusiness(msg);
        }
    }

    public abstract void handleBusiness(Message msg);

    public void authError(Message msg) {
    }

    public boolean canRun() {
        return !cancelled.get();
    }

    public void cancle() {
        cancelled.set(true);
    }
}
