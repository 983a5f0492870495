package com.talberel.utils;

import android.os.SystemClock;

/**
 * Drops a tap that follows the last accepted one by less than 500 ms.
 */
public class NoDoubleClickUtil {
    private static long sLastClickTime;

    public static synchronized boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        long gap = time - sLastClickTime;
        if (gap > 0 && gap < 500) {
            return true;
        }
        sLastClickTime = time;
        return false;
    }
}
