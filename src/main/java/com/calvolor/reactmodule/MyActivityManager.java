/*
 * Keeps one weak reference to an activity, replaced on each setCurrentActivity call, in a single
 * eagerly created instance.
 */
package com.calvolor.reactmodule;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the activity in front, as MainApplication's lifecycle callbacks report it.
 */
public class MyActivityManager {
    private static final MyActivityManager sInstance = new MyActivityManager();
    private WeakReference<Activity> sCurrentActivityWeakRef;

    private MyActivityManager() {
    }

    public static MyActivityManager getInstance() {
        return sInstance;
    }

    public Activity getCurrentActivity() {
        // Null before the first set call and once the remembered activity has been garbage
        // collected.
        return sCurrentActivityWeakRef == null ? null : sCurrentActivityWeakRef.get();
    }

    public void setCurrentActivity(Activity activity) {
        sCurrentActivityWeakRef = new WeakReference<>(activity);
    }
}
