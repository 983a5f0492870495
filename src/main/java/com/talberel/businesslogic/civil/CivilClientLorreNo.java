/*
 * Singleton client for open-platform requests whose target host is taken from LCOpenSDK_Api.
 */
package com.talberel.businesslogic.civil;

import com.android.business.exception.BusinessException;
import com.lorreno.opensdk.LCOpenSDK_Api;
import com.lorreno.opensdk.api.client.BaseRequest;
import com.lorreno.opensdk.api.client.BaseResponse;

/**
 * Sends open-platform requests to the host last given to LCOpenSDK_Api.
 */
public class CivilClientLorreNo extends CivilClient {
    private static final CivilClientLorreNo sInstance = new CivilClientLorreNo();

    public static CivilClientLorreNo instance() {
        return sInstance;
    }

    @Override
    public BaseResponse requestWithTimeOut(BaseRequest request, int timeOut) throws BusinessException {
        // The host is read again before every request, so a host changed on LCOpenSDK_Api takes
        // effect without calling init on this client.
        setHost(LCOpenSDK_Api.getHost());
        return super.requestWithTimeOut(request, timeOut);
    }
}
