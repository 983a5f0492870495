package com.talberel.businesslogic.base;

import android.content.Context;
import android.text.TextUtils;

import com.calvolor.R;

/**
 * The text shown to the user for a failed business call.
 */
public class BusinessErrorTip {
    /**
     * The platform's description when it gave one, otherwise a general message with the code.
     */
    public static String getErrorTip(Context context, int errorCode, String errorDescription) {
        if (!TextUtils.isEmpty(errorDescription)) {
            return errorDescription;
        }
        return context.getString(R.string.business_error_tip, errorCode);
    }
}
