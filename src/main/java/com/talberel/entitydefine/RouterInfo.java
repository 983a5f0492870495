package com.talberel.entitydefine;

/**
 * The router network a device is being paired to.
 */
public class RouterInfo {
    private String ssid;
    private String key;
    private String mac;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
