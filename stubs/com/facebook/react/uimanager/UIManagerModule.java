// Stand-in for React Native's UIManagerModule (the host bridge is not part of this project): the module that owns the event dispatcher.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class UIManagerModule implements NativeModule {
    private final EventDispatcher eventDispatcher;

    public UIManagerModule(RCTEventEmitter emitter) {
        eventDispatcher = new EventDispatcher(emitter);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }
}
