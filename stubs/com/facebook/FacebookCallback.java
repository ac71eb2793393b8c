// Stand-in for the Facebook SDK's FacebookCallback<T>: the login
// callback a LoginButton registers in a CallbackManager.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
