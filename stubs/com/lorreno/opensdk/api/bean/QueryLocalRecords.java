// Stand-in for the open platform SDK's QueryLocalRecords request (the vendor SDK is not part of this project): pages through the recordings kept on a device in a time span.
package com.lorreno.opensdk.api.bean;

import com.lorreno.opensdk.api.client.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class QueryLocalRecords extends OpenApiRequest {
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
            public String channelID;
            public String beginTime;
            public String endTime;
            public String recordId;
            public long fileLength;
            public String type;
        }
    }

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }
}
