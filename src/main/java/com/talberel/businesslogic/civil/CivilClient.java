package com.talberel.businesslogic.civil;

import com.android.business.exception.BusinessException;
import com.lorreno.opensdk.api.client.BaseRequest;
import com.lorreno.opensdk.api.client.BaseResponse;
import com.lorreno.opensdk.api.client.Client;

/**
 * Sends store-cloud requests through Client. A request that does not reach the platform, or that
 * the platform refuses, ends in a BusinessException with the HTTP status or the platform's code.
 */
public class CivilClient {
    private static final int DEFAULT_TIMEOUT = 10000;
    private static final CivilClient sInstance = new CivilClient();
    private final Client mClient = new Client();

    public static CivilClient instance() {
        return sInstance;
    }

    public void init(String host) {
        setHost(host);
    }

    /**
     * host is "name[:port]" and may start with "http://" and end with "/", as the settings give it.
     */
    public void setHost(String host) {
        mClient.setHost(host == null ? "" : host.replaceFirst("^http://", "").replaceAll("/+$", ""));
    }

    public BaseResponse request(BaseRequest request) throws BusinessException {
        return requestWithTimeOut(request, DEFAULT_TIMEOUT);
    }

    public BaseResponse requestWithTimeOut(BaseRequest request, int timeOut) throws BusinessException {
        BaseResponse response;
        try {
            response = mClient.request(request, timeOut);
        } catch (Exception e) {
            throw new BusinessException(-1, e.toString());
        }
        if (response == null) {
            throw new BusinessException(-1, "request not built");
        }
        if (response.getCode() != 200) {
            throw new BusinessException(response.getCode(), response.getDesc());
        }
        if (!"0".equals(response.getApiRetCode())) {
            int code = -1;
            try {
                code = Integer.parseInt(response.getApiRetCode());
            } catch (NumberFormatException ignored) {
            }
            throw new BusinessException(code, response.getApiRetMsg());
        }
        return response;
    }
}
