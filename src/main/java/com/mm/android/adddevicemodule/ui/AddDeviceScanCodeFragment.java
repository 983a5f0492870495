package com.mm.android.adddevicemodule.ui;

import com.talberel.base.BaseFragment;

/**
 * The scan page's place in R.id.comment; its child R.id.scanFrameId would hold the camera preview.
 * It holds no preview: the scan screen is opened with a code already read, so nothing puts this
 * page on screen.
 */
public class AddDeviceScanCodeFragment extends BaseFragment {

    /**
     * Told the serial number the user typed instead of scanning.
     */
    public interface UserInputSnCodeListener {
        void userInputSnCode(String deviceSnCode);
    }
}
