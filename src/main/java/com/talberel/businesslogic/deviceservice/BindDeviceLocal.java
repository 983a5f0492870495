package com.talberel.businesslogic.deviceservice;

import com.hsview.client.HsviewRequest;
import com.lorreno.opensdk.api.client.BaseResponse;

/**
 * Binds a device to a store, with its registration code and device password; type is 0 for
 * cameras and 1 for the alarm models that bind with an IMEI.
 */
public class BindDeviceLocal extends HsviewRequest {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String storeId;
        public String deviceId;
        public String code;
        public String devPassword;
        public int type;
    }

    public static class Response extends BaseResponse {
        public ResponseData data = new ResponseData();
    }

    public static class ResponseData {
    }

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }
}
