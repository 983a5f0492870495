/*
 * Plain holder for one Wi-Fi network. DeviceAddModel fills it from each access point the device
 * reports, and turns it back into an access point when it sends a network to the device. SSID,
 * BSSID and the four numeric fields are copied in both directions.
 */
package com.talberel.rnadddevice.model;

/**
 * A Wi-Fi network the device sees or is to join.
 */
public class WlanInfo {
    private String wlanSSID;
    private String wlanBSSID;
    /**
     * This field is not among those copied to or from the access point; the connect calls take the
     * Wi-Fi password as a separate argument.
     */
    private String wlanPassword;
    /**
     * These four ints pass through unchanged from the SDK's access point fields; the class gives
     * them no meaning or range.
     */
    private int wlanQuality;
    private int wlanEncry;
    private int wlanAuthMode;
    private int wlanEncrAlgr;

    public String getWlanSSID() {
        return wlanSSID;
    }

    public void setWlanSSID(String wlanSSID) {
        this.wlanSSID = wlanSSID;
    }

    public String getWlanBSSID() {
        return wlanBSSID;
    }

    public void setWlanBSSID(String wlanBSSID) {
        this.wlanBSSID = wlanBSSID;
    }

    public String getWlanPassword() {
        return wlanPassword;
    }

    public void setWlanPassword(String wlanPassword) {
        this.wlanPassword = wlanPassword;
    }

    public int getWlanQuality() {
        return wlanQuality;
    }

    public void setWlanQuality(int wlanQuality) {
        this.wlanQuality = wlanQuality;
    }

    public int getWlanEncry() {
        return wlanEncry;
    }

    public void setWlanEncry(int wlanEncry) {
        this.wlanEncry = wlanEncry;
    }

    public int getWlanAuthMode() {
        return wlanAuthMode;
    }

    public void setWlanAuthMode(int wlanAuthMode) {
        this.wlanAuthMode = wlanAuthMode;
    }

    public int getWlanEncrAlgr() {
        return wlanEncrAlgr;
    }

    public void setWlanEncrAlgr(int wlanEncrAlgr) {
        this.wlanEncrAlgr = wlanEncrAlgr;
    }
}
