package com.talberel.event;

/**
 * Posted by the add-device steps to drive the host's title bar.
 */
public class HeaderEvent extends BaseEvent {

    public HeaderEvent(int eventId) {
        super(eventId);
    }
}
