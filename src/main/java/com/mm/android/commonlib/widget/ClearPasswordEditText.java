/*
 * An EditText with nothing added, usable from layout XML.
 */
package com.mm.android.commonlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Password field of the add-device pages.
 */
public class ClearPasswordEditText extends EditText {

    /**
     * Layout inflation calls this two-argument constructor.
     */
    public ClearPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
