// Stand-in for the store cloud SDK's UnBindDevice request (the vendor SDK is not part of this project): removes a device from the account's store.
package com.hsview.client.api.device.lorreno;

import com.hsview.client.HsviewRequest;
import com.lorreno.opensdk.api.client.BaseResponse;

public class UnBindDevice extends HsviewRequest {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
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
