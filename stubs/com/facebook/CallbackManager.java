// Stand-in for the Facebook SDK's CallbackManager (sign-in service; a plain stand-in). Login
// results come back as activity results; onActivityResult hands each to the callback registered
// for its request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    /** What a registered request code does with its activity result. */
    public interface ResultCallback {
        boolean onResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultCallback> callbacks = new HashMap<>();

    /** Registers the handler for a request code (used by LoginButton of this stand-in). */
    public void registerCallback(int requestCode, ResultCallback callback) {
        callbacks.put(requestCode, callback);
    }

    /** True when a callback was registered for requestCode and handled it. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultCallback callback = callbacks.get(requestCode);
        return callback != null && callback.onResult(resultCode, data);
    }
}
