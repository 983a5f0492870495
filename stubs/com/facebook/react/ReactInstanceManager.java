// Stand-in for React Native's ReactInstanceManager (the host bridge is not part of this project): the running bridge: the context, its modules and view managers, and the event emitter JavaScript would listen on.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager implements RCTEventEmitter {
    private final ReactApplicationContext context;
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
    private final List<RCTEventEmitter> eventListeners = new ArrayList<>();

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        context = new ReactApplicationContext(application);
        context.addNativeModule(new UIManagerModule(this));
        for (ReactPackage p : packages) {
            for (NativeModule m : p.createNativeModules(context)) {
                context.addNativeModule(m);
                modules.put(m.getName(), m);
            }
            for (ViewManager v : p.createViewManagers(context)) {
                viewManagers.put(v.getName(), v);
            }
        }
    }

    public ReactApplicationContext getCurrentReactContext() {
        return context;
    }

    public Map<String, NativeModule> getNativeModules() {
        return modules;
    }

    public Map<String, ViewManager> getViewManagers() {
        return viewManagers;
    }

    public void addEventListener(RCTEventEmitter listener) {
        eventListeners.add(listener);
    }

    @Override
    public void receiveEvent(int targetTag, String eventName, WritableMap event) {
        for (RCTEventEmitter l : eventListeners) l.receiveEvent(targetTag, eventName, event);
    }
}
