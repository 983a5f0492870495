// Stand-in for the open platform SDK's QueryCloudRecordBitmap request (the vendor SDK is not part of this project): one character per day of the month, '1' where the channel has cloud recordings.
package com.lorreno.opensdk.api.bean;

import com.lorreno.opensdk.api.client.BaseResponse;

public class QueryCloudRecordBitmap extends OpenApiRequest {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String channelId;
        public String token;
        public int year;
        public int month;
    }

    public static class Response extends BaseResponse {
        public ResponseData data = new ResponseData();
    }

    public static class ResponseData {
        public String bitmap;
    }

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }
}
