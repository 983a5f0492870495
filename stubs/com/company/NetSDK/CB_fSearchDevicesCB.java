// Stand-in for the device network SDK's search callback (the SDK is not part of this project): called once per answering camera.
package com.company.NetSDK;

public interface CB_fSearchDevicesCB {
    void invoke(DEVICE_NET_INFO_EX pDevNetInfo);
}
