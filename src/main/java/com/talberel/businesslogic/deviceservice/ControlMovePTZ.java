/*
 * Request body and response type for a pan-tilt move; createResponse gives the SDK an empty
 * Response to fill, and that response carries no data fields.
 */
package com.talberel.businesslogic.deviceservice;

import com.lorreno.opensdk.api.bean.OpenApiRequest;
import com.lorreno.opensdk.api.client.BaseResponse;

/**
 * Moves a channel's pan-tilt head in one direction for duration milliseconds.
 */
public class ControlMovePTZ extends OpenApiRequest {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String channelId;
        public String operation;
        /**
         * Milliseconds the head keeps moving in the direction named by operation.
         */
        public long duration;
        public String token;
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
