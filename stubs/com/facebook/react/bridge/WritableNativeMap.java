// Stand-in for React Native's WritableNativeMap (the host bridge is not part of this project): a plain LinkedHashMap that prints as JSON.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

public class WritableNativeMap extends LinkedHashMap<String, Object> implements WritableMap {
    @Override public boolean hasKey(String name) { return containsKey(name); }
    @Override public boolean getBoolean(String name) { return (Boolean) get(name); }
    @Override public int getInt(String name) { return ((Number) get(name)).intValue(); }
    @Override public String getString(String name) { return (String) get(name); }
    @Override public ReadableArray getArray(String name) { return (ReadableArray) get(name); }
    @Override public ReadableMap getMap(String name) { return (ReadableMap) get(name); }
    @Override public void putBoolean(String key, boolean value) { put(key, value); }
    @Override public void putInt(String key, int value) { put(key, value); }
    @Override public void putString(String key, String value) { put(key, value); }
    @Override public String toString() { return Json.of(this); }
}
