/*
 * Request and response shapes for reading one device from the store cloud. The request names the
 * device by deviceId, and the SDK fills the Response returned by createResponse with the device's
 * fields and one element per channel.
 */
package com.talberel.businesslogic.deviceservice;

import com.hsview.client.HsviewRequest;
import com.lorreno.opensdk.api.client.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a device and its channels from the store cloud.
 */
public class GetDeviceInfo extends HsviewRequest {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
    }

    public static class Response extends BaseResponse {
        public ResponseData data = new ResponseData();
    }

    public static class ResponseData {
        public String deviceId;
        public String name;
        public String ability;
        public String brand;
        public boolean canBeUpgrade;
        public String deviceCatalog;
        public String deviceModel;
        public int status;
        /**
         * Starts as an empty list, not null, before the response is filled.
         */
        public List<ChannelsElement> channels = new ArrayList<ChannelsElement>();

        public static class ChannelsElement {
            public int channelId;
            public String channelName;
            public String channelPicUrl;
            public int alarmStatus;
            public int csStatus;
        }
    }

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }
}
