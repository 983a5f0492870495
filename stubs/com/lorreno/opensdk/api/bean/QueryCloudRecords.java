// Stand-in for the open platform SDK's QueryCloudRecords request (the vendor SDK is not part of this project): pages through a channel's cloud recordings in a time span.
package com.lorreno.opensdk.api.bean;

import com.lorreno.opensdk.api.client.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class QueryCloudRecords extends OpenApiRequest {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String channelId;
        public String beginTime;
        public String endTime;
        public String token;
        public String queryRange;
    }

    public static class Response extends BaseResponse {
        public ResponseData data = new ResponseData();
    }

    public static class ResponseData {
        public List<RecordsElement> records = new ArrayList<RecordsElement>();

        public static class RecordsElement {
            public String deviceId;
            public String channelId;
            public String beginTime;
            public String endTime;
            public String recordId;
            public int encryptMode;
            public String size;
            public String thumbUrl;
        }
    }

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }
}
