// Stand-in for Firebase Auth (sign-in service; a plain stand-in). One instance per Application.
// Signing in with a credential succeeds when its token is non-empty; the user's uid is
// "facebook:<Facebook user id>" when the token is the current Facebook token (com.facebook
// stand-in), else "facebook:" + a hash of the token. Auth-state listeners are told on the main
// looper when added and whenever the user changes.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;
    private static Object instanceApp;

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser user;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        Object app = currentApplication();
        if (instance == null || instanceApp != app) {
            instance = new FirebaseAuth();
            instanceApp = app;
        }
        return instance;
    }

    /** A complete task, successful for a non-empty token. */
    public Task<Object> signInWithCredential(AuthCredential credential) {
        String token = credential == null ? null : credential.token();
        if (token == null || token.isEmpty()) {
            return new Task<Object>(false);
        }
        String uid = "facebook:" + Integer.toHexString(token.hashCode());
        com.facebook.AccessToken fb = com.facebook.AccessToken.getCurrentAccessToken();
        if (fb != null && token.equals(fb.getToken()) && fb.getUserId() != null && !fb.getUserId().isEmpty()) {
            uid = "facebook:" + fb.getUserId();
        }
        FirebaseUser signedIn = new FirebaseUser(uid);
        synchronized (this) {
            user = signedIn;
        }
        tell(snapshotListeners());
        return new Task<Object>(true);
    }

    /** The listener hears the current state at once (on the main looper). */
    public void addAuthStateListener(AuthStateListener listener) {
        synchronized (this) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        List<AuthStateListener> one = new ArrayList<>();
        one.add(listener);
        tell(one);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /** The signed-in user, or null. */
    public synchronized FirebaseUser getCurrentUser() {
        return user;
    }

    private synchronized List<AuthStateListener> snapshotListeners() {
        return new ArrayList<>(listeners);
    }

    private void tell(final List<AuthStateListener> targets) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener l : targets) {
                    boolean registered;
                    synchronized (FirebaseAuth.this) {
                        registered = listeners.contains(l);
                    }
                    if (registered) {
                        l.onAuthStateChanged(FirebaseAuth.this);
                    }
                }
            }
        });
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return null;
        }
    }
}
