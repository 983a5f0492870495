// Stand-in for React Native's Promise (the host bridge is not part of this project): a JavaScript promise native code settles.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code);
}
