// Stand-in for React Native's WritableArray (the host bridge is not part of this project): an array native code sends to JavaScript.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushMap(ReadableMap map);
}
