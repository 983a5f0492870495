// Stand-in for the vendor common library's Logger (the vendor library is not part of this project): Android log output for messages at or above the set level (0 verbose, 1 debug ... 5 off).
package com.lorreno.common.log;

import android.util.Log;

public class Logger {
    private static final int DEBUG = 1;
    private static int level = 0;

    public static void setLogLevel(int logLevel, String path) {
        level = logLevel;
    }

    public static void d(String tag, String msg) {
        if (DEBUG >= level) {
            Log.d(tag, msg);
        }
    }
}
