/*
 * Android Handler that forwards each message to the overridable handleUIMessage hook unless a
 * cancel flag is set, letting callers mute UI updates with cancle and restore them with work.
 */
package com.mm.android.adddevicemodule.ui.util;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

public class AddDeviceUIHandler extends Handler {
	private static final String TAG = "LorreNo.AddDeviceUIHandler";

	/**
	 * Atomic so that a cancel or resume from another thread is seen by the looper thread.
	 */
	private AtomicBoolean isCancled = new AtomicBoolean(false);

	public AddDeviceUIHandler() {
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Messages that arrive while canceled are dropped, not held for later delivery.
		if (!isCancled.get()) {
			handleUIMessage(msg);
		}
	}

	/**
	 * Stops passing messages to handleUIMessage
	 */
	public void cancle() {
		isCancled.set(true);
	}

	/**
	 * Resumes passing messages to handleUIMessage
	 */
	public void work() {
		isCancled.set(false);
	}

	public boolean isCanceled() {
		return isCancled.get();
	}

	/**
	 * Empty by default; subclasses override it to act on messages.
	 */
	protected void handleUIMessage(Message msg) {
	}
}
