// Stand-in for Firebase Realtime Database's DatabaseReference (replacement database, see
// FirebaseDatabase): a top-level key of the in-memory tree, or one child of it.
package com.google.firebase.database;

public class DatabaseReference {
    private final FirebaseDatabase db;
    private final String key;
    private final String child;

    DatabaseReference(FirebaseDatabase db, String key, String child) {
        this.db = db;
        this.key = key;
        this.child = child;
    }

    /** Writes a String or a whole number here; listeners hear the change on the main looper. */
    public void setValue(Object value) {
        db.write(key, child, value);
    }

    /** Removes everything here. */
    public void removeValue() {
        db.write(key, child, null);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.addListener(key, listener);
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(key, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        db.removeListener(key, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(key, listener);
    }
}
