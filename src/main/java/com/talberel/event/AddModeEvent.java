/*
 * BaseEvent subtype that only hands its event id to BaseEvent.
 */
package com.talberel.event;

public class AddModeEvent extends BaseEvent {

    public AddModeEvent(int eventId) {
        super(eventId);
    }
}
