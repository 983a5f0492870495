// Stand-in for the open platform SDK's BaseLogger (the vendor SDK is not part of this project): writes the client's messages to the Android log.
package com.lorreno.opensdk.api.utils;

import android.util.Log;

public class BaseLogger {
    private static final String TAG = "OpenApiClient";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
