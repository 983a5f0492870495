// Stand-in for the store cloud SDK's BindDeviceInfo request (the vendor SDK is not part of this project): reads a device bound to this account, with its channels.
package com.hsview.client.api.device.lorreno;

import com.hsview.client.HsviewRequest;
import com.lorreno.opensdk.api.client.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class BindDeviceInfo extends HsviewRequest {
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
        public List<ChannelsElement> channels = new ArrayList<ChannelsElement>();

        public static class ChannelsElement {
            public int channelId;
            public String channelName;
            public String channelPicUrl;
            public int alarmStatus;
            public int csStatus;
            public boolean channelOnline;
            public boolean shareStatus;
        }
    }

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }
}
