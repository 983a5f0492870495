/*
 * Plain holder for one cloud recording: the device and channel it belongs to, its time span, an
 * id, an encryption mode, a size and a thumbnail link. Each field has its own getter and setter,
 * with no checks.
 */
package com.talberel.entitydefine;

/**
 * A recording kept in cloud storage. Times are "yyyy-MM-dd HH:mm:ss".
 */
public class CloudRecordInfo {
    private String deviceId;
    private String channelId;
    /**
     * Times stay as text. The format is fixed-width and zero-padded, so plain string comparison
     * orders them by time, but any arithmetic on them needs parsing first.
     */
    private String beginTime;
    private String endTime;
    private String recordId;
    /**
     * Starts at 0 until setEncryptMode is called; the class gives no meaning to its values.
     */
    private int encryptMode;
    /**
     * Size is kept as text rather than a number, so callers must parse it before using it in
     * arithmetic.
     */
    private String size;
    private String thumbUrl;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public int getEncryptMode() {
        return encryptMode;
    }

    public void setEncryptMode(int encryptMode) {
        this.encryptMode = encryptMode;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
