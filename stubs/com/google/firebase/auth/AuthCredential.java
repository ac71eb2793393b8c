// Stand-in for Firebase Auth's AuthCredential: what
// FirebaseAuth.signInWithCredential signs in with.
package com.google.firebase.auth;

public class AuthCredential {
    private final String token;

    AuthCredential(String token) {
        this.token = token;
    }

    String token() {
        return token;
    }
}
