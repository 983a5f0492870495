// Stand-in for the device network SDK's Wi-Fi network record (the SDK is not part of this project): a network a camera sees.
package com.company.NetSDK;

public class WLAN_ACCESSPOINT {
    public String szSSID;
    public String szBSSID;
    public int nQuality;
    public int nEncry;
    public int nAuthMode;
    public int nEncrAlgr;
}
