/*
 * Hands React Native three native modules and one view manager; each call builds new instances,
 * the modules bound to the given context.
 */
package com.calvolor.reactmodule;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.talberel.dateseek.RCTDateSeekBarManager;
import com.talberel.rnadddevice.RNReactNativeAdddeviceModule;
import com.velvara.rndevicetools.RNDeviceToolsModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the app's native modules and views with React Native.
 */
public class RetailPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Modules are created anew on every call, so no module instance is shared between two
        // React contexts.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RNReactNativeAdddeviceModule(reactContext));
        modules.add(new RNDeviceToolsModule(reactContext));
        modules.add(new NativeBusinessModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The view manager takes no context; RCTDateSeekBarManager is the only view this package
        // adds.
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new RCTDateSeekBarManager());
        return managers;
    }
}
