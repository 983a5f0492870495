package com.example.dhcommonlib.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers shared by the screens.
 */
public class UIHelper {

    /**
     * Enables or disables the view and all its children, dimming it while disabled.
     */
    public static void setEnabledEX(boolean enabled, View view) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.5f);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setEnabled(enabled);
            }
        }
    }
}
