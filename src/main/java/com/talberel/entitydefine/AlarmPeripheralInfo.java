package com.talberel.entitydefine;

/**
 * An alarm accessory attached to a gateway.
 */
public class AlarmPeripheralInfo {
    private String apName;

    public String getApName() {
        return apName;
    }
}
