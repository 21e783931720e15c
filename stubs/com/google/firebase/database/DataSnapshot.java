// Stand-in for a Firebase Realtime Database snapshot: one node of the local JSON file.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value; // JSONObject, JSONArray, String, Number, Boolean, or null

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value == JSONObject.NULL ? null : value;
    }

    /** The node's key; null for the root. */
    public String getKey() {
        return key;
    }

    /** Children in file order; array elements are keyed by their index. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String k = keys.next();
                children.add(new DataSnapshot(k, object.opt(k)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                children.add(new DataSnapshot(String.valueOf(i), array.opt(i)));
            }
        }
        return children;
    }

    /**
     * The value as the given type, null when missing. String gives the value's text (JSON text
     * for objects/arrays); Boolean, Long, Integer and Double need a matching JSON value; Object
     * gives plain Java values (Map, List, String, Number, Boolean).
     */
    public <T> T getValue(Class<T> type) {
        if (value == null) {
            return null;
        }
        Object result;
        if (type == String.class) {
            result = value.toString();
        } else if (type == Object.class) {
            result = plain(value);
        } else if (type == Boolean.class && value instanceof Boolean) {
            result = value;
        } else if (type == Long.class && value instanceof Number) {
            result = ((Number) value).longValue();
        } else if (type == Integer.class && value instanceof Number) {
            result = ((Number) value).intValue();
        } else if (type == Double.class && value instanceof Number) {
            result = ((Number) value).doubleValue();
        } else {
            throw new IllegalArgumentException("Cannot convert value at " + key + " to " + type.getName());
        }
        return type.cast(result);
    }

    private static Object plain(Object v) {
        if (v instanceof JSONObject) {
            JSONObject object = (JSONObject) v;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String k = keys.next();
                map.put(k, plain(object.opt(k)));
            }
            return map;
        }
        if (v instanceof JSONArray) {
            JSONArray array = (JSONArray) v;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(plain(array.opt(i)));
            }
            return list;
        }
        return v == JSONObject.NULL ? null : v;
    }
}
