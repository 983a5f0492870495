package com.velvara.logmodule;

import android.util.Log;

/**
 * App log output that can be switched on for debugging.
 */
public class LogHelperEx {
    private static boolean sLogEnabled;

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (sLogEnabled) {
            Log.d(tag, msg);
        }
    }
}
