// Stand-in for the store cloud SDK's CheckDeviceBindOrNot request (the vendor SDK is not part of this project): asks whether a device is bound, and whether to this account.
package com.hsview.client.api.device.lorreno;

import com.hsview.client.HsviewRequest;
import com.lorreno.opensdk.api.client.BaseResponse;

public class CheckDeviceBindOrNot extends HsviewRequest {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
    }

    public static class Response extends BaseResponse {
        public ResponseData data = new ResponseData();
    }

    public static class ResponseData {
        public boolean isBind;
        public boolean isMine;
    }

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }
}
