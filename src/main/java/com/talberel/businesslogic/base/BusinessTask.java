package com.talberel.businesslogic.base;

import android.os.Handler;

import com.android.business.common.BaseHandler;
import com.android.business.exception.BusinessException;
import com.android.business.common.ThreadPool;
import com.velvara.logmodule.LogHelperEx;

/**
 * Runs a blocking business call on the thread pool and posts the outcome to the caller's handler
 * in the form BusinessHandler describes.
 */
public class BusinessTask {
    private static final String TAG = "BusinessTask";

    public interface Call {
        Object run() throws Exception;
    }

    public static void post(final Handler handler, final Call call) {
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.obtainMessage(1, call.run()).sendToTarget();
                } catch (BusinessException e) {
                    LogHelperEx.d(TAG, "error " + e.errorCode + ": " + e.errorDescription);
                    handler.obtainMessage(2, e.errorCode, 0, e.errorDescription).sendToTarget();
                } catch (Exception e) {
                    LogHelperEx.d(TAG, e.toString());
                    handler.obtainMessage(2, -1, 0, e.toString()).sendToTarget();
                }
            }
        });
    }

    /**
     * False once the caller has cancelled its handler, so a long call can stop early.
     */
    public static boolean isWanted(Handler handler) {
        return !(handler instanceof BaseHandler) || ((BaseHandler) handler).canRun();
    }
}
