package com.lorreno.opensdk.api.client;

/**
 * What the native proxy connection fills in for one request.
 */
public class HttpProxyResponse {
    private int respCode;
    private String respMsg;
    private String body;

    public int getRespCode() {
        return respCode;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return respCode + " " + respMsg + " " + body;
    }
}
