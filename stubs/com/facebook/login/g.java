// Stand-in for the Facebook SDK's LoginResult (called by its shrunk name com.facebook.login.g):
// what a successful login hands to the registered callback.
package com.facebook.login;

import com.facebook.AccessToken;

public class g {
    private final AccessToken token;

    public g(AccessToken token) {
        this.token = token;
    }

    /** getAccessToken. */
    public AccessToken a() {
        return token;
    }
}
