// Stand-in for React Native's ReactActivity (the host bridge is not part of this project): the activity that shows JavaScript's root view; it makes itself the bridge's current activity while resumed.
package com.facebook.react;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

public abstract class ReactActivity extends FragmentActivity {
    protected abstract String getMainComponentName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setContentDescription(getMainComponentName());
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactInstanceManager().getCurrentReactContext().setCurrentActivity(this);
    }

    private ReactInstanceManager reactInstanceManager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }
}
