// Stand-in for React Native's Arguments (the host bridge is not part of this project): builds bridge maps and arrays, also from plain Java maps and lists.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableNativeMap makeNativeMap(Map<String, Object> map) {
        WritableNativeMap result = new WritableNativeMap();
        for (Map.Entry<String, Object> e : map.entrySet()) result.put(e.getKey(), convert(e.getValue()));
        return result;
    }

    @SuppressWarnings("unchecked")
    public static WritableNativeArray makeNativeArray(List<?> list) {
        WritableNativeArray result = new WritableNativeArray();
        for (Object o : list) result.add(convert(o));
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object o) {
        if (o instanceof Map) return makeNativeMap((Map<String, Object>) o);
        if (o instanceof List) return makeNativeArray((List<?>) o);
        return o;
    }
}
