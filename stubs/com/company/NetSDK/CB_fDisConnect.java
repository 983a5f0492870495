// Stand-in for the device network SDK's disconnect callback (the SDK is not part of this project).
package com.company.NetSDK;

public interface CB_fDisConnect {
    void invoke(long lLoginID, String pchDVRIP, int nDVRPort);
}
