// Stand-in for React Native's WritableMap (the host bridge is not part of this project): a map native code sends to JavaScript.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putString(String key, String value);
}
