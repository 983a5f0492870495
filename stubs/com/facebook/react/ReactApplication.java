// Stand-in for React Native's ReactApplication (the host bridge is not part of this project): an application that owns a ReactNativeHost.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
