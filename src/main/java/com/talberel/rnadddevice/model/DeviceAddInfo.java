/*
 * Holds the serial, password and two network names of the device being added. DeviceAddModel keeps
 * one shared instance of it. DeviceAddHelper reads ssid to forget the hotspot and previousSsid to
 * rejoin the earlier network.
 */
package com.talberel.rnadddevice.model;

/**
 * The device being added and the networks the phone moves between.
 */
public class DeviceAddInfo {
    /**
     * A non-empty serial makes isSupportAddBySc choose the SC hotspot path.
     */
    private String deviceSn;
    private String devicePwd;
    /**
     * The hotspot network name; it is looked up among saved networks whether or not it is quoted.
     */
    private String ssid;
    private String previousSsid;

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getDevicePwd() {
        return devicePwd;
    }

    public void setDevicePwd(String devicePwd) {
        this.devicePwd = devicePwd;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPreviousSsid() {
        return previousSsid;
    }

    public void setPreviousSsid(String previousSsid) {
        this.previousSsid = previousSsid;
    }
}
