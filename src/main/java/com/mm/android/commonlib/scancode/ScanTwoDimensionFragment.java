package com.mm.android.commonlib.scancode;

import androidx.fragment.app.Fragment;

/**
 * Where the camera preview and QR decoder go. It holds neither, because the scan screen is opened
 * with a code already read, so there is no preview to restart and no torch to switch.
 */
public class ScanTwoDimensionFragment extends Fragment {

    /**
     * Told when the torch is switched on or off.
     */
    public interface FlashLightChangedListener {
        void changeFlashLightState(boolean on);
    }

    public void restartPreviewAndDecode() {
    }

    public void light(boolean on) {
    }
}
