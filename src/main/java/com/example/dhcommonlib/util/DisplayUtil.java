/*
 * Converts density-independent pixels to pixels and sets a view's margins.
 */
package com.example.dhcommonlib.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unit conversion and layout helpers.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the cast rounds to nearest: 3 dip at density 1.5 is 4.5, plus 0.5
        // gives 5, not 4.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params hold no margins are left as they are.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
