// Stand-in for Firebase Auth's FirebaseUser (called by its shrunk name com.google.firebase.auth.k):
// the signed-in user.
package com.google.firebase.auth;

public class k {
    private final String uid;

    k(String uid) {
        this.uid = uid;
    }

    /** getUid. */
    public String a() {
        return uid;
    }
}
