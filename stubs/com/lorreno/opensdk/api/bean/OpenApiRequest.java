// Stand-in for the open platform SDK's request base (the vendor SDK is not part of this project): posts to the configured prefix plus the call name, with the app's safe code in "system".
package com.lorreno.opensdk.api.bean;

import com.lorreno.opensdk.api.client.BaseRequest;
import com.lorreno.opensdk.api.client.ClientEnvironment;

import org.json.JSONObject;

public abstract class OpenApiRequest extends BaseRequest {
    @Override
    protected String uriPrefix() {
        return ClientEnvironment.getPrefixUri();
    }

    @Override
    protected void addSystem(JSONObject json) throws Exception {
        json.put("system", new JSONObject().put("safeCode", ClientEnvironment.getClientSafeCode()));
    }
}
