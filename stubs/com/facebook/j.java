// Stand-in for the Facebook SDK's FacebookException (called by its shrunk name com.facebook.j):
// the error a login callback receives.
package com.facebook;

public class j extends RuntimeException {
    public j(String message) {
        super(message);
    }
}
