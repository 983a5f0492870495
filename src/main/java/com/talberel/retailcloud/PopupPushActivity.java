/*
 * Handles the tap on a system push notification. The notice's extras are kept in
 * MainApplication.savaMessage as a JSON string. The activity then either closes itself, when
 * MainActivity is already current, or starts MainActivity and closes.
 */
package com.talberel.retailcloud;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.calvolor.MainActivity;
import com.calvolor.MainApplication;
import com.calvolor.reactmodule.MyActivityManager;

import java.util.Map;

import org.json.JSONObject;

public class PopupPushActivity extends AndroidPopupActivity {
    static final String TAG = "PopupPushActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("login>>", "PopupPushActivity");
        // When isMainActivty is set and MyActivityManager reports MainActivity as current, this
        // screen only finishes; every other case starts MainActivity.
        if (MainApplication.isMainActivty) {
            Activity currentActivity = MyActivityManager.getInstance().getCurrentActivity();
            if (currentActivity instanceof MainActivity){
                Log.e(TAG, "MainActivity");
                finish();
            }else {
                goToMainActivity();
            }
        } else {
            goToMainActivity();
        }
    }

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        Log.e(TAG, "login>>PushReceiver title = " + title + ", extras = " + summary + ", content = " + extraMap);
        // Each extra becomes one string member of the JSON object, and the string is left in a
        // static field for other code to read.
        JSONObject extrasJson = new JSONObject(extraMap);
        Log.e(TAG, "PushReceiver title = " + extrasJson.toString());
        MainApplication.savaMessage = extrasJson.toString();

    }
    public void goToMainActivity(){
        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(this.getApplicationContext().getPackageName());
        // The package's launch intent is reused with its component replaced, so MainActivity is
        // the target whatever the launcher entry is.
        launchIntentForPackage.setComponent(new ComponentName(this.getApplicationContext(), MainActivity.class));
        startActivity(launchIntentForPackage);
        Log.e("login>>", "MainActivitywwwww");
        finish();
        Log.e("login>>", "111111111");
    }

}
