/*
 * Reads the "tag" and "data" string extras from each broadcast and, when MyActivityManager reports
 * a current activity, compares the tag with "RN".
 */
package com.calvolor.reactmodule;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReactBroadcastreceiver extends BroadcastReceiver {
    private static final String TAG_RN_TEST = "RN";

    public ReactBroadcastreceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String tag = intent.getStringExtra("tag");
        String data = intent.getStringExtra("data");

        // With no current activity, nothing happens. A missing extra yields null, and calling
        // equals on the constant means a null tag is simply not matched.
        Activity activity = MyActivityManager.getInstance().getCurrentActivity();
        if (activity != null) {
            if (TAG_RN_TEST.equals(tag)) {
            }
        }
    }

}
