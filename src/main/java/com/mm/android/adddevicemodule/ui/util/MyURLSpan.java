/*
 * URLSpan whose click runs a listener set by the caller in place of the default link handling.
 */
package com.mm.android.adddevicemodule.ui.util;

import android.text.style.URLSpan;
import android.view.View;

class MyURLSpan extends URLSpan {
	public MyURLSpan(String url) {
		super(url);
	}

	private View.OnClickListener mListener;

	public void setOnClickListener(View.OnClickListener l) {
		mListener = l;
	}

	public void onClick(View widget) {
		// With no listener set, a click does nothing.
		if (mListener != null) {
			mListener.onClick(widget);
		}
	}
}
