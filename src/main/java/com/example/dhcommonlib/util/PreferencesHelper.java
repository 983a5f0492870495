/*
 * Wraps one private SharedPreferences file in a lazily made singleton; setters write with apply,
 * getters fall back to an empty string, zero or the caller's default.
 */
package com.example.dhcommonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings, kept in one SharedPreferences file.
 */
public class PreferencesHelper {
    private static final String FILE_NAME = "dh_preferences";
    private static PreferencesHelper sInstance;
    private final SharedPreferences mPreferences;

    private PreferencesHelper(Context context) {
        // The application context is kept, so an activity passed in is not held by the singleton.
        mPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesHelper getInstance(Context context) {
        // The method is synchronized, so first calls from two threads share one instance; the
        // context passed on later calls is ignored.
        if (sInstance == null) {
            sInstance = new PreferencesHelper(context);
        }
        return sInstance;
    }

    public void set(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void set(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void set(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }
}
