// Stand-in for React Native's RCTEventEmitter (the host bridge is not part of this project): receives view events on their way to JavaScript.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

public interface RCTEventEmitter {
    void receiveEvent(int targetTag, String eventName, WritableMap event);
}
