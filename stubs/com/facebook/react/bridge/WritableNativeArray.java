// Stand-in for React Native's WritableNativeArray (the host bridge is not part of this project): a plain ArrayList that prints as JSON.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray extends ArrayList<Object> implements WritableArray {
    @Override public int getInt(int index) { return ((Number) get(index)).intValue(); }
    @Override public ReadableArray getArray(int index) { return (ReadableArray) get(index); }
    @Override public ReadableMap getMap(int index) { return (ReadableMap) get(index); }
    @Override public void pushMap(ReadableMap map) { add(map); }
    @Override public String toString() { return Json.of(this); }
}
