// Stand-in for Firebase Realtime Database's ValueEventListener (replacement database, see
// FirebaseDatabase): told the whole value at its path, when added and whenever it changes.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
