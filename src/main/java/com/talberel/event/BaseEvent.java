/*
 * Carries an integer event id, a string-keyed map of extra values and one public object for the
 * receiver. Each putExtra overload stores into the same HashMap. Each typed getter casts only when
 * the stored value has the matching boxed type. Otherwise it returns false, -1 or null, so a
 * missing key and a wrong type look the same.
 */
package com.talberel.event;

import java.util.HashMap;
import java.util.Map;

/**
 * 基础事件
 */
public class BaseEvent {

    /** 事件ID */
    private int eventId;

    /**
     * 额外参数集合
     */
    private Map<String,Object> extras = new HashMap<>();

    /** 向界面携带的对象 */
    public Object object;

    public BaseEvent(int eventId){
        this.eventId = eventId;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void putExtra(String key, boolean value){
        extras.put(key, value);
    }

    public void putExtra(String key, int value){
        extras.put(key, value);
    }

    public void putExtra(String key, String value){
        extras.put(key, value);
    }

    public void putExtra(String key, Object value){
        extras.put(key, value);
    }

    public boolean getBoolean(String key){
        Object value = extras.get(key);
        return value instanceof Boolean ? (boolean) value : false;
    }

    public int getInt(String key){
        Object value = extras.get(key);
        // -1 also means absent or wrong type, so a stored -1 needs containsKey to tell it apart.
        return value instanceof Integer ? (int) value : -1;
    }

    public String getString(String key){
        Object value = extras.get(key);
        return value instanceof String ? (String)value : null;
    }

    public Object getObject(String key){
        return extras.get(key);
    }

    public boolean containsKey(String key){
        return extras.containsKey(key);
    }
}
