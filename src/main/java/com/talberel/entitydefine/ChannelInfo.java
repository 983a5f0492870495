/*
 * Holds one channel's index, name, background picture link and four states, all filled through
 * setters; only the index can be read back through this class. It is Serializable, so a DeviceInfo
 * that carries a list of these can be serialized with it.
 */
package com.talberel.entitydefine;

import java.io.Serializable;

/**
 * One channel of a device, as the platform describes it.
 */
public class ChannelInfo implements Serializable {

    public enum ChannelState {Offline, Online}

    public enum RemindStatus {Off, On}

    public enum ShareState {Owner, Shared}

    public enum CloudStorageState {NoneOpen, Fail, Useing, Stop}

    private int index;
    private String name;
    /**
     * A new channel starts Offline, with reminders Off, cloud storage NoneOpen and share state
     * Owner, until the setters change them.
     */
    private ChannelState state = ChannelState.Offline;
    private String backgroudImgURL;
    private RemindStatus remindStatus = RemindStatus.Off;
    private CloudStorageState cloudStorageState = CloudStorageState.NoneOpen;
    private ShareState shareState = ShareState.Owner;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(ChannelState state) {
        this.state = state;
    }

    public void setBackgroudImgURL(String backgroudImgURL) {
        this.backgroudImgURL = backgroudImgURL;
    }

    public void setRemindStatus(RemindStatus remindStatus) {
        this.remindStatus = remindStatus;
    }

    public void setCloudStorageState(CloudStorageState cloudStorageState) {
        this.cloudStorageState = cloudStorageState;
    }

    public void setShareState(ShareState shareState) {
        this.shareState = shareState;
    }
}
