// Stand-in for Firebase Realtime Database's DatabaseReference (replacement database, see
// FirebaseDatabase): one path of the in-memory tree.
package com.google.firebase.database;

import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase db;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    /** Writes value here (null removes); listeners hear the change on the main looper. */
    public void setValue(Object value) {
        db.write(path, value);
    }

    /** Removes everything here. */
    public void removeValue() {
        db.write(path, null);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.addListener(path, listener);
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        db.removeListener(path, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(path, listener);
    }
}
