// Stand-in for the Facebook SDK's FacebookCallback<T> (called by its shrunk name com.facebook.h):
// the login callback a LoginButton registers in a CallbackManager.
package com.facebook;

public interface h<T> {
    /** onSuccess. */
    void a(T result);

    /** onCancel. */
    void a();

    /** onError. */
    void a(j error);
}
