// Stand-in for the store cloud SDK's DeviceOnline request (the vendor SDK is not part of this project): asks whether a device is connected to the platform.
package com.hsview.client.api.device.lorreno;

import com.hsview.client.HsviewRequest;
import com.lorreno.opensdk.api.client.BaseResponse;

public class DeviceOnline extends HsviewRequest {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
    }

    public static class Response extends BaseResponse {
        public ResponseData data = new ResponseData();
    }

    public static class ResponseData {
        public boolean onLine;
    }

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }
}
