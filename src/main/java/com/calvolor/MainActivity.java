package com.calvolor;

import com.facebook.react.ReactActivity;

/**
 * The React Native root activity: JavaScript's component tree is shown here.
 */
public class MainActivity extends ReactActivity {
    @Override
    protected String getMainComponentName() {
        return "calvolor";
    }
}
