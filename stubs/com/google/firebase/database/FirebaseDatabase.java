// Stand-in for the Firebase Realtime Database entry point, backed by the local JSON file
// (see com.google.firebase.LocalJsonFile).
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The root of the database. */
    public DatabaseReference getReference() {
        return new DatabaseReference(new String[0]);
    }
}
