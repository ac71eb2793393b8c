// Stand-in for Firebase Auth's FacebookAuthProvider (called by its shrunk name
// com.google.firebase.auth.d_2): turns a Facebook access token into a credential.
package com.google.firebase.auth;

public class d_2 {
    private d_2() {
    }

    /** getCredential(token). */
    public static a_2 a(String token) {
        return new a_2(token);
    }
}
