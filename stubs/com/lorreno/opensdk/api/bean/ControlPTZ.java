// Stand-in for the open platform SDK's ControlPTZ request (the vendor SDK is not part of this project): moves a channel's pan-tilt-zoom head by h, z and v for a while.
package com.lorreno.opensdk.api.bean;

import com.lorreno.opensdk.api.client.BaseResponse;

public class ControlPTZ extends OpenApiRequest {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String channelId;
        public String operation;
        public String duration;
        public String token;
        public double h;
        public double z;
        public double v;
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
