/*
 * Thin wrappers that pass a tag and a message straight to Android's debug and error logs.
 */
package com.talberel.rnadddevice.util;

import android.util.Log;

public class LogUtil {

    public static void debugLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void errorLog(String tag, String msg) {
        Log.e(tag, msg);
    }
}
