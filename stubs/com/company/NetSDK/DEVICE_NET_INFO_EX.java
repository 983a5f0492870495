// Stand-in for the device network SDK's search answer (the SDK is not part of this project): NUL-padded byte fields as the camera sends them.
package com.company.NetSDK;

import java.io.Serializable;

public class DEVICE_NET_INFO_EX implements Serializable {
    public int iIPVersion;
    public byte[] szIP = new byte[64];
    public byte[] szMac = new byte[40];
    public byte[] szSerialNo = new byte[48];
    public byte[] szDeviceType = new byte[32];
    public byte byInitStatus;
    public byte byPwdResetWay;
    public byte bySpecialAbility;
}
