// Stand-in for React Native's NativeModule (the host bridge is not part of this project): a module registered with the bridge.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
