package com.talberel.businesslogic.deviceservice;

import com.lorreno.opensdk.api.bean.OpenApiRequest;
import com.lorreno.opensdk.api.client.BaseResponse;

/**
 * Reads what the open platform knows of a device before it is bound: its abilities and how it
 * joins Wi-Fi.
 */
public class UnBindDeviceInfoLocal extends OpenApiRequest {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String token;
    }

    public static class Response extends BaseResponse {
        public ResponseData data = new ResponseData();
    }

    public static class ResponseData {
        public String ability;
        public String wifiConfigMode;
    }

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }
}
