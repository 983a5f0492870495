package com.example.dhcommonlib.log;

import android.util.Log;

/**
 * Log front used by the common library and the screens.
 */
public class LogHelper {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
