// Stand-in for Firebase Auth's AuthCredential (called by its shrunk name
// com.google.firebase.auth.a_2): what FirebaseAuth.a(credential) signs in with.
package com.google.firebase.auth;

public class a_2 {
    private final String token;

    a_2(String token) {
        this.token = token;
    }

    String token() {
        return token;
    }
}
