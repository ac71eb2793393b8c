// Stand-in for Firebase Realtime Database's ChildEventListener (replacement database, see
// FirebaseDatabase): told about the children of its path; existing children arrive as
// onChildAdded when it is added.
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
