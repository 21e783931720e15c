// Stand-in for a Firebase Realtime Database snapshot: one node of the local JSON file.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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

    /** The value's text (JSON text for objects and arrays), null when missing; the app reads Strings only. */
    public <T> T getValue(Class<T> type) {
        return value == null ? null : type.cast(value.toString());
    }
}
