// Stand-in for Firebase Auth (sign-in service; a plain stand-in). One instance per Application.
// Signing in with a credential succeeds when its token is non-empty; the user's uid is
// "facebook:<Facebook user id>" when the token is the current Facebook token (com.facebook
// stand-in), else "facebook:" + a hash of the token. Auth-state listeners are told on the main
// looper when added and whenever the user changes.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.c.e;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    /** AuthStateListener. */
    public interface a_2 {
        /** onAuthStateChanged. */
        void a(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;
    private static Object instanceApp;

    private final List<a_2> listeners = new ArrayList<>();
    private k user;

    private FirebaseAuth() {
    }

    /** getInstance. */
    public static synchronized FirebaseAuth a() {
        Object app = currentApplication();
        if (instance == null || instanceApp != app) {
            instance = new FirebaseAuth();
            instanceApp = app;
        }
        return instance;
    }

    /** signInWithCredential: a complete task, successful for a non-empty token. */
    public e<Object> a(com.google.firebase.auth.a_2 credential) {
        String token = credential == null ? null : credential.token();
        if (token == null || token.isEmpty()) {
            return new e<Object>(false);
        }
        String uid = "facebook:" + Integer.toHexString(token.hashCode());
        com.facebook.AccessToken fb = com.facebook.AccessToken.a();
        if (fb != null && token.equals(fb.b()) && fb.i() != null && !fb.i().isEmpty()) {
            uid = "facebook:" + fb.i();
        }
        k signedIn = new k(uid);
        synchronized (this) {
            user = signedIn;
        }
        tell(snapshotListeners());
        return new e<Object>(true);
    }

    /** addAuthStateListener: the listener hears the current state at once (on the main looper). */
    public void a(a_2 listener) {
        synchronized (this) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        List<a_2> one = new ArrayList<>();
        one.add(listener);
        tell(one);
    }

    /** removeAuthStateListener. */
    public synchronized void b(a_2 listener) {
        listeners.remove(listener);
    }

    /** getCurrentUser, or null. */
    public synchronized k b() {
        return user;
    }

    private synchronized List<a_2> snapshotListeners() {
        return new ArrayList<>(listeners);
    }

    private void tell(final List<a_2> targets) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (a_2 l : targets) {
                    boolean registered;
                    synchronized (FirebaseAuth.this) {
                        registered = listeners.contains(l);
                    }
                    if (registered) {
                        l.a(FirebaseAuth.this);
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
