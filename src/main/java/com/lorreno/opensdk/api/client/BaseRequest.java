package com.lorreno.opensdk.api.client;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求基类. Subclasses hold their parameters in a public field "data"; build turns it into a JSON
 * body {"id", "params"} sent by POST to getUri.
 */
public abstract class BaseRequest {
    protected String uri;
    protected String body;
    protected final Map<String, String> headers = new LinkedHashMap<String, String>();

    /**
     * The name of the call, e.g. "DeviceOnline"; the server answers with the same id.
     */
    public String getApiId() {
        return getClass().getSimpleName();
    }

    /**
     * Fills uri, body and headers. count numbers the request.
     */
    public boolean build(int count) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", getApiId());
            json.put("count", count);
            json.put("params", toJson(getClass().getField("data").get(this)));
            addSystem(json);
            body = json.toString();
            uri = uriPrefix() + getApiId();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    protected abstract String uriPrefix();

    protected void addSystem(JSONObject json) throws Exception {
    }

    public abstract BaseResponse createResponse();

    public String getUri() {
        return uri;
    }

    public String getMethod() {
        return "POST";
    }

    public String getBody() {
        return body;
    }

    public String getContentType() {
        return "application/json; charset=utf-8";
    }

    public void setHeadvalue(HttpURLConnection connection) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            connection.setRequestProperty(e.getKey(), e.getValue());
        }
    }

    public String getHeadvalue() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        return sb.toString();
    }

    public int getKeepAlive() {
        return 0;
    }

    /**
     * The public instance fields of o as a JSON object.
     */
    public static JSONObject toJson(Object o) throws Exception {
        JSONObject json = new JSONObject();
        for (Field f : o.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.get(o) == null) {
                continue;
            }
            json.put(f.getName(), f.get(o));
        }
        return json;
    }
}
