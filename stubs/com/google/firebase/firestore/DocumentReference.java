// Stand-in for a Cloud Firestore document: one entry (id -> fields) of a collection object in the
// local JSON file. Writes happen at call time; the returned Task is already complete.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.LocalJsonFile;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

public class DocumentReference {

    private final String collection;
    private final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Replaces the document's fields with the data. */
    public Task<Void> set(Map<String, Object> data) {
        try {
            write(data);
            return Task.forResult(null);
        } catch (Exception e) {
            return Task.forException(e);
        }
    }

    void write(Map<String, Object> data) throws IOException, JSONException {
        synchronized (LocalJsonFile.LOCK) {
            JSONObject root = LocalJsonFile.read();
            Object existing = root.opt(collection);
            JSONObject documents;
            if (existing == null) {
                documents = new JSONObject();
                root.put(collection, documents);
            } else if (existing instanceof JSONObject) {
                documents = (JSONObject) existing;
            } else {
                throw new IOException("\"" + collection + "\" in the local file is not an object");
            }
            documents.put(id, new JSONObject(data));
            LocalJsonFile.write(root);
        }
    }
}
