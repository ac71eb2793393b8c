// Stand-in for Firebase Realtime Database (not served): a small working replacement. One in-memory
// tree per Application, first filled from the class-path resource firebase-data.json next to this
// class: a map of top-level keys whose values are String, Long (whole numbers) or a map of
// children (as /data). Listeners are registered on a top-level path and called on the main looper:
// a value listener with the current value when added and after each change, a child listener with
// onChildAdded for the existing children when added and then added/changed/removed.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private static Object instanceApp;

    private final Map<String, Object> root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private static final class Registration {
        final String key;
        final Object listener;

        Registration(String key, Object listener) {
            this.key = key;
            this.listener = listener;
        }
    }

    private FirebaseDatabase(Map<String, Object> root) {
        this.root = root;
    }

    /** The database of the current application. */
    public static synchronized FirebaseDatabase getInstance() {
        Object app = currentApplication();
        if (instance == null || instanceApp != app) {
            instance = new FirebaseDatabase(loadData());
            instanceApp = app;
        }
        return instance;
    }

    /** A reference to "/key" or "/key/child" ("/data", "/data/123", "/deleteThreshold"). */
    public DatabaseReference getReference(String path) {
        String[] segs = path.replaceFirst("^/", "").split("/", 2);
        return new DatabaseReference(this, segs[0], segs.length > 1 ? segs[1] : null);
    }

    /** Writes value (String or a whole number; null removes) at key, or at key's child. */
    @SuppressWarnings("unchecked")
    synchronized void write(String key, String child, Object value) {
        Object old = root.get(key);
        Object now = value instanceof Number ? (Object) ((Number) value).longValue() : value;
        if (child != null) {
            Map<String, Object> kids = new HashMap<>(children(old));
            if (now == null) {
                kids.remove(child);
            } else {
                kids.put(child, now);
            }
            now = kids;
        }
        if (now == null) {
            root.remove(key);
        } else {
            root.put(key, now);
        }
        for (Registration r : registrations) {
            if (r.key.equals(key) && !Objects.equals(old, now)) {
                raise(r, old, now);
            }
        }
    }

    synchronized void addListener(String key, Object listener) {
        Registration r = new Registration(key, listener);
        registrations.add(r);
        raise(r, null, root.get(key));
    }

    synchronized void removeListener(String key, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.key.equals(key)) {
                it.remove();
            }
        }
    }

    /** Queues the events that take listener r from value old to value now. */
    private void raise(final Registration r, Object old, Object now) {
        if (r.listener instanceof ValueEventListener) {
            final DataSnapshot snap = new DataSnapshot(r.key, now);
            post(r, () -> ((ValueEventListener) r.listener).onDataChange(snap));
            return;
        }
        final ChildEventListener l = (ChildEventListener) r.listener;
        Map<String, Object> oldKids = children(old);
        Map<String, Object> newKids = children(now);
        for (Map.Entry<String, Object> e : oldKids.entrySet()) {
            if (!newKids.containsKey(e.getKey())) {
                final DataSnapshot snap = new DataSnapshot(e.getKey(), e.getValue());
                post(r, () -> l.onChildRemoved(snap));
            }
        }
        for (Map.Entry<String, Object> e : newKids.entrySet()) {
            final DataSnapshot snap = new DataSnapshot(e.getKey(), e.getValue());
            if (!oldKids.containsKey(e.getKey())) {
                post(r, () -> l.onChildAdded(snap, null));
            } else if (!Objects.equals(oldKids.get(e.getKey()), e.getValue())) {
                post(r, () -> l.onChildChanged(snap, null));
            }
        }
    }

    /** Runs event on the main looper unless r has been removed by then. */
    private void post(final Registration r, final Runnable event) {
        main.post(() -> {
            synchronized (this) {
                if (!registrations.contains(r)) {
                    return;
                }
            }
            event.run();
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : Collections.<String, Object>emptyMap();
    }

    /** The first content: top-level keys, with JSON objects as maps and numbers as Long. */
    private static Map<String, Object> loadData() {
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("firebase-data.json")) {
            if (in == null) {
                throw new IOException("it is not on the class path");
            }
            return toMap(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the database's firebase-data.json", e);
        }
    }

    private static Map<String, Object> toMap(JSONObject o) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = o.get(k);
            map.put(k, v instanceof JSONObject ? toMap((JSONObject) v)
                    : v instanceof Number ? (Object) ((Number) v).longValue() : v);
        }
        return map;
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
