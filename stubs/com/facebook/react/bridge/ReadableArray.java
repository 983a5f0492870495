// Stand-in for React Native's ReadableArray (the host bridge is not part of this project): an array JavaScript hands to native code.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    int getInt(int index);

    ReadableArray getArray(int index);

    ReadableMap getMap(int index);
}
