// Stand-in for a Firebase Realtime Database reference: a path into the local JSON file
// (see com.google.firebase.LocalJsonFile), read once per listener.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.LocalJsonFile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String[] path;

    DatabaseReference(String[] path) {
        this.path = path;
    }

    /** The reference at a relative path below this one ("a" or "a/b"). */
    public DatabaseReference child(String pathString) {
        List<String> parts = new ArrayList<>(Arrays.asList(path));
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return new DatabaseReference(parts.toArray(new String[0]));
    }

    /**
     * Reads the file now and posts to the main thread onDataChange with this node (a missing node
     * has no value and no children), or onCancelled when the file can't be read or parsed.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Object node;
        try {
            node = LocalJsonFile.read();
        } catch (Exception e) {
            final DatabaseError error = new DatabaseError("Cannot read " + LocalJsonFile.PROPERTY
                    + " file: " + e.getMessage());
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(error);
                }
            });
            return;
        }
        for (String part : path) {
            node = childValue(node, part);
        }
        final DataSnapshot snapshot = new DataSnapshot(path.length == 0 ? null : path[path.length - 1], node);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private static Object childValue(Object node, String key) {
        if (node instanceof JSONObject) {
            return ((JSONObject) node).opt(key);
        }
        if (node instanceof JSONArray) {
            try {
                return ((JSONArray) node).opt(Integer.parseInt(key));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
