// Stand-in for Firebase Realtime Database's DatabaseError (replacement database, see
// FirebaseDatabase). The in-memory database never cancels a listener, so none is ever delivered.
package com.google.firebase.database;

public class DatabaseError {
}
