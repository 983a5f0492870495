package com.mm.android.adddevicemodule.ui;

import com.talberel.base.BaseFragment;

/**
 * The scan page's place in R.id.comment; its child R.id.scanFrameId holds the camera preview.
 * This tree opens the scan screen with a code already read, so nothing puts it on screen.
 */
public class AddDeviceScanCodeFragment extends BaseFragment {

    /**
     * Told the serial number the user typed instead of scanning.
     */
    public interface UserInputSnCodeListener {
        void userInputSnCode(String deviceSnCode);
    }
}
