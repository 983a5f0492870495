// Stand-in for the store cloud SDK's request base (the vendor SDK is not part of this project): posts to /api/device/<name> with the account token and user id as headers.
package com.hsview.client;

import com.lorreno.opensdk.api.client.BaseRequest;

public abstract class HsviewRequest extends BaseRequest {
    @Override
    public boolean build(int count) {
        headers.put("accessToken", HsviewClientEnvironment.getAppToken());
        headers.put("userId", HsviewClientEnvironment.getUserId());
        return super.build(count);
    }

    @Override
    protected String uriPrefix() {
        return "/api/device/";
    }
}
