// Stand-in for React Native's WritableNativeArray (the host bridge is not part of this project): a plain ArrayList that prints as JSON.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray extends ArrayList<Object> implements WritableArray {
    @Override public boolean getBoolean(int index) { return (Boolean) get(index); }
    @Override public double getDouble(int index) { return ((Number) get(index)).doubleValue(); }
    @Override public int getInt(int index) { return ((Number) get(index)).intValue(); }
    @Override public String getString(int index) { return (String) get(index); }
    @Override public ReadableArray getArray(int index) { return (ReadableArray) get(index); }
    @Override public ReadableMap getMap(int index) { return (ReadableMap) get(index); }
    @Override public void pushNull() { add(null); }
    @Override public void pushBoolean(boolean value) { add(value); }
    @Override public void pushDouble(double value) { add(value); }
    @Override public void pushInt(int value) { add(value); }
    @Override public void pushString(String value) { add(value); }
    @Override public void pushArray(ReadableArray array) { add(array); }
    @Override public void pushMap(ReadableMap map) { add(map); }
    @Override public String toString() { return Json.of(this); }
}
