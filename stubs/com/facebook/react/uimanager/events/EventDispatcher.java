// Stand-in for React Native's EventDispatcher (the host bridge is not part of this project): hands each event to the host's emitter.
package com.facebook.react.uimanager.events;

public class EventDispatcher {
    private final RCTEventEmitter emitter;

    public EventDispatcher(RCTEventEmitter emitter) {
        this.emitter = emitter;
    }

    public void dispatchEvent(Event event) {
        event.dispatch(emitter);
    }
}
