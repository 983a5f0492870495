package com.talberel.base;

/**
 * Shared settings of the add-device flow.
 */
public class LCConfiguration {

    /**
     * The device-side stage a step page is in; passed between pages as "ADD_DEVICE_STAGE".
     */
    public enum AddDeviceStage {
        QUERY_STATUS, ENABLE_DHCP, MODEFY_IP, CONFIG
    }
}
