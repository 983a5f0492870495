// Stand-in for the store cloud SDK's ModifyDeviceName request (the vendor SDK is not part of this project): renames a device, or one channel of it when channelId is given.
package com.hsview.client.api.device.lorreno;

import com.hsview.client.HsviewRequest;
import com.lorreno.opensdk.api.client.BaseResponse;

public class ModifyDeviceName extends HsviewRequest {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String channelId;
        public String name;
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
