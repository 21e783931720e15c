// Stand-in for a Cloud Firestore collection: a top-level object of the local JSON file holding
// document id -> document fields.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.Map;

public class CollectionReference {

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String name;

    CollectionReference(String name) {
        this.name = name;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(name, documentPath);
    }

    /** Writes the data as a new document with a random 20-character id. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        StringBuilder id = new StringBuilder(20);
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        DocumentReference document = document(id.toString());
        try {
            document.write(data);
            return Task.forResult(document);
        } catch (Exception e) {
            return Task.forException(e);
        }
    }
}
