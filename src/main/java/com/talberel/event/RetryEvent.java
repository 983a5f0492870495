/*
 * BaseEvent subtype holding only the retry event id it is given.
 */
package com.talberel.event;

public class RetryEvent extends BaseEvent {
    public RetryEvent(int retryEventId) {
        super(retryEventId);
    }
}
