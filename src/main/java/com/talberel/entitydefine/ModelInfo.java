package com.talberel.entitydefine;

/**
 * One device model offered in the model grid.
 */
public class ModelInfo {
    private String deviceModel;
    private String modelName;
    private String logoUrl;

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getModelName() {
        return modelName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
