/*
 * Carries one device's identity, abilities, catalog, state and channels between the add-device
 * screens. Most fields are set one by one through setters. The uuid, type and version fields have
 * only getters, and no method here writes them. hasAbility parses the comma-separated ability text
 * on every call, and getChannelNum derives a count from the channel list.
 */
package com.talberel.entitydefine;

import java.io.Serializable;
import java.util.List;

/**
 * A device as the platform describes it. Serializable, because the add-device screens pass it in
 * intents and fragment arguments.
 */
public class DeviceInfo implements Serializable {

    public enum DeviceCatalog {UNKNOWN, ARC, NVR, DVR, HCVR, IPC, SD, IHG}

    public enum DeviceState {Offline, Online, Upgrade}

    public enum DeviceType {G1}

    /**
     * Names as they appear in the platform's comma-separated ability string.
     */
    public enum Abilitys {Auth, RegCode, SLAlarm}

    private String uuid;
    private String snCode;
    private String name;
    private String ability;
    private String brand;
    private boolean canUpgrade;
    /**
     * Catalog starts as UNKNOWN and state as Offline until set. The type field has no default and
     * stays null.
     */
    private DeviceCatalog catalog = DeviceCatalog.UNKNOWN;
    private String mode;
    private DeviceState state = DeviceState.Offline;
    private DeviceType type;
    private String version;
    private boolean multiDevice;
    /**
     * The setter stores the caller's list reference, so later changes to that list show up here.
     */
    private List<ChannelInfo> channelList;
    private String wifiConfigMode;

    public String getUuid() {
        return uuid;
    }

    public String getSnCode() {
        return snCode;
    }

    public void setSnCode(String snCode) {
        this.snCode = snCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAbility(String ability) {
        this.ability = ability;
    }

    /**
     * True when the ability string lists the name of the given ability, e.g. "WLAN,Auth" has Auth.
     */
    public boolean hasAbility(Abilitys a) {
        // A device with no ability string set has none of the abilities.
        if (ability == null) {
            return false;
        }
        // Each comma-separated entry is trimmed and compared exactly and case-sensitively with the
        // enum constant's name. For example, "RegCode, SLAlarm" has SLAlarm after the trim, but
        // "auth" does not match Auth, and neither does "AuthX".
        for (String s : ability.split(",")) {
            if (s.trim().equals(a.name())) {
                return true;
            }
        }
        return false;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCanUpgrade(boolean canUpgrade) {
        this.canUpgrade = canUpgrade;
    }

    public DeviceCatalog getCatalog() {
        return catalog;
    }

    public void setCatalog(DeviceCatalog catalog) {
        this.catalog = catalog;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public DeviceState getState() {
        return state;
    }

    public void setState(DeviceState state) {
        this.state = state;
    }

    public DeviceType getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public void setMultiDevice(boolean multiDevice) {
        this.multiDevice = multiDevice;
    }

    public List<ChannelInfo> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<ChannelInfo> channelList) {
        this.channelList = channelList;
    }

    /**
     * A null list counts as zero channels, so callers can ask for the count without a null check,
     * although getChannelList itself may still return null.
     */
    public int getChannelNum() {
        return channelList == null ? 0 : channelList.size();
    }

    public void setWifiConfigMode(String wifiConfigMode) {
        this.wifiConfigMode = wifiConfigMode;
    }
}
