/*
 * Sends seek-bar gestures from the native RCTDateSeekBar to the React Native JavaScript side as
 * view events. sendTouchEvent moves to the UI thread, packs a command name and an integer time
 * into a map, and hands the map to dispatchEvent. dispatchEvent wraps it in a ReactPlayEvent
 * tagged with the view's id and posts it to the UIManager's event dispatcher. The single instance
 * is created on the first getInstance call and holds no state.
 */
package com.talberel.dateseek;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class DispatchEventManager {
	public final static String COMMON_EVENT_NAME_KEY = "cmd";
	private static DispatchEventManager instance = null;
	private DispatchEventManager() {
	}
	
	public static DispatchEventManager getInstance() {
		if (instance == null)
			instance = new DispatchEventManager();
		return instance;
	}
	
	/**
	 * The map always carries "cmd" and "dateTime", and the event name is fixed to
	 * onRCTTimeShaftView, so the JS side tells gesture kinds apart by cmd.
	 */
	public void sendTouchEvent(final RCTDateSeekBar view, final String cmd, final int curValue) {
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WritableMap eventData = Arguments.createMap();
				eventData.putString(COMMON_EVENT_NAME_KEY, cmd);
				eventData.putInt("dateTime", curValue);
				dispatchEvent(view, "onRCTTimeShaftView", eventData);
			}
		});
	}

	/**
	 * The view's context must be a ReactContext; the cast fails for a view created with any other
	 * context.
	 */
	public void dispatchEvent(RCTDateSeekBar view,String eventName,WritableMap eventData) {
        ReactContext rcContext = (ReactContext)view.getContext();
        int id = view.getId();
        rcContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                new ReactPlayEvent(id, eventName, eventData));
    }

    class ReactPlayEvent extends Event<ReactPlayEvent> {

        String eventName;
        WritableMap eventData;

        public ReactPlayEvent(int viewTag,String eventName,WritableMap eventData) {
            super(viewTag);
            this.eventName = eventName;
            this.eventData = eventData;
        }
        @Override
        public String getEventName() {
            return eventName;
        }

        public WritableMap getEventData() {
            return eventData;
        }
        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), getEventData());
        }
    }
}
