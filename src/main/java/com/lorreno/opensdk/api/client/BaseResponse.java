/*
 * Holds one request's transport result and parses its JSON body. The caller sets the body and
 * calls parse with the request's id; parse checks the id, copies result.code and result.msg, then
 * fill writes result.data into the subclass's public data object by reflection, recursing into
 * list elements.
 */
package com.lorreno.opensdk.api.client;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * 响应基类. The body is {"id", "result": {"code", "msg", "data"}}; parse fills the subclass's public
 * field "data" from result.data.
 */
public abstract class BaseResponse {
    /**
     * code and desc come from the caller; parse never touches them.
     */
    private int code;
    private String desc;
    private String body;
    private String apiRetCode = "";
    private String apiRetMsg = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getApiRetCode() {
        return apiRetCode;
    }

    public String getApiRetMsg() {
        return apiRetMsg;
    }

    /**
     * False when the body is not an answer to apiId, so that the client asks again.
     */
    public boolean parse(String apiId) {
        try {
            JSONObject json = new JSONObject(body);
            // optString gives an empty string when id is absent, so a body without id fails too.
            if (!apiId.equals(json.optString("id"))) {
                return false;
            }
            JSONObject result = json.getJSONObject("result");
            apiRetCode = result.optString("code");
            apiRetMsg = result.optString("msg");
            // Missing or non-object data leaves the data field as constructed, and parse still
            // returns true.
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
                // The subclass's data field must already hold an object; a null there makes fill
                // throw and parse return false.
                fill(data, getClass().getField("data").get(this));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets each public field of o that json names; list fields are filled with new elements of
     * their declared element type.
     */
    public static void fill(JSONObject json, Object o) throws Exception {
        for (Field f : o.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || !json.has(f.getName())) {
                continue;
            }
            Class<?> t = f.getType();
            if (t == List.class) {
                // Only a List<X> field with a concrete class X works; X needs an accessible
                // no-argument constructor and each array item must be a JSON object.
                Class<?> e = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                JSONArray array = json.getJSONArray(f.getName());
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i < array.length(); i++) {
                    Object item = e.getDeclaredConstructor().newInstance();
                    fill(array.getJSONObject(i), item);
                    list.add(item);
                }
                f.set(o, list);
            } else if (t == int.class) {
                f.setInt(o, json.getInt(f.getName()));
            } else if (t == long.class) {
                f.setLong(o, json.getLong(f.getName()));
            } else if (t == double.class) {
                f.setDouble(o, json.getDouble(f.getName()));
            } else if (t == boolean.class) {
                f.setBoolean(o, json.getBoolean(f.getName()));
            } else {
                // Any other type gets getString's text, so a field not assignable from String
                // makes set throw.
                f.set(o, json.getString(f.getName()));
            }
        }
    }
}
