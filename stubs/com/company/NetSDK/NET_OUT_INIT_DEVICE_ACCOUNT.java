// Stand-in for the device network SDK's init-account reply (the SDK is not part of this project); the call's result says all.
package com.company.NetSDK;

public class NET_OUT_INIT_DEVICE_ACCOUNT {
}
