/*
 * Plain holder for one recording stored on the device: the owning device and channel, the time
 * span, an id, a file length and a type text. Every field has a setter, and every field except the
 * device id has a getter.
 */
package com.talberel.entitydefine;

/**
 * A recording kept on the device. Times are "yyyy-MM-dd HH:mm:ss".
 */
public class LocalRecordInfo {
    /**
     * There is no getter for this field, so a device id set on a record cannot be read back
     * through this class.
     */
    private String deviceId;
    private String channelId;
    private String beginTime;
    private String endTime;
    private String recordId;
    /**
     * Starts at 0; the class states no unit, and values above Integer.MAX_VALUE cannot be stored.
     */
    private int fileLength;
    private String type;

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

    public int getFileLength() {
        return fileLength;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
