// Stand-in for React Native's Callback (the host bridge is not part of this project): a JavaScript function native code may call once.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
