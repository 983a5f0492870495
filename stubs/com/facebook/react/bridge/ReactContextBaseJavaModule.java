// Stand-in for React Native's ReactContextBaseJavaModule (the host bridge is not part of this project): the base of a native module.
package com.facebook.react.bridge;

import android.app.Activity;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    protected final Activity getCurrentActivity() {
        return reactContext.getCurrentActivity();
    }

    public Map<String, Object> getConstants() {
        return null;
    }

    /** Called when the bridge goes away. */
    public void onCatalystInstanceDestroy() {
    }
}
