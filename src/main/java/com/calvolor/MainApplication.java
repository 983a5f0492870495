package com.calvolor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.calvolor.reactmodule.MyActivityManager;
import com.calvolor.reactmodule.RetailPackage;
import com.android.business.exception.BusinessException;
import com.example.dhcommonlib.util.PreferencesHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talberel.businesslogic.base.Business;
import com.talberel.businesslogic.base.EnvironmentConfig;

import java.util.Collections;
import java.util.List;

/**
 * The app: it owns the React Native host with the app's package, builds the business layer and
 * keeps track of the activity in front.
 */
public class MainApplication extends Application implements ReactApplication {
    /** Preference key of the user's choice for remote notifications. */
    public static final String NOTIFICATION_ENABLE = "NOTIFICATION_ENABLE";
    /** True while MainActivity exists. */
    public static boolean isMainActivty;
    /** The extras of the last opened push notification, as JSON. */
    public static String savaMessage;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.<ReactPackage>singletonList(new RetailPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The store cloud's host is the one NativeBusiness's updateHostInfo saved last ("" until then).
            Business.getInstance().build(new EnvironmentConfig(PreferencesHelper.getInstance(this).getString("HOST_NAME")));
        } catch (BusinessException e) {
            e.printStackTrace();
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Java-heap buffers and no native code, so the image pipeline needs none of Fresco's .so files.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build(), null, false);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof MainActivity) isMainActivty = true;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                MyActivityManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof MainActivity) isMainActivty = false;
            }
        });
    }
}
