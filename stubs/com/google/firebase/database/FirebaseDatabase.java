// Stand-in for Firebase Realtime Database (not served): a small working replacement. One in-memory
// tree per Application, first filled from a JSON data file: the class-path resource
// /com/google/firebase/database/firebase-data.json (stubs/com/google/firebase/database/), or the
// file named by the system property standin.firebase.data; a top-level "_comment" key is skipped.
// Values are String, Boolean, Long (every whole number), Double and maps of children (children
// sort as Firebase keys do: 32-bit integer keys first, numerically, then the rest by string
// order). Listeners are called on the main looper: a value listener with the current value when
// added and after each change of its path, a child listener with onChildAdded for the existing
// children when added and then added/changed/removed.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseDatabase {
    /** Class-path resource with the first content. */
    private static final String DATA_RESOURCE = "/com/google/firebase/database/firebase-data.json";
    /** System property naming a data file to use instead of the resource. */
    private static final String DATA_PROPERTY = "standin.firebase.data";
    private static final String TAG = "FirebaseDatabase";
    /** A top-level key of the data file that is a comment, not content. */
    static final String COMMENT_KEY = "_comment";

    private static FirebaseDatabase instance;
    private static Object instanceApp;

    /** Firebase's key order. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a);
            Integer ib = intKey(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private static final class Registration {
        final List<String> path;
        final Object listener;

        Registration(List<String> path, Object listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    /** The database of the current application. */
    public static synchronized FirebaseDatabase getInstance() {
        Object app = currentApplication();
        if (instance == null || instanceApp != app) {
            instance = new FirebaseDatabase(normalize(loadData()));
            instanceApp = app;
        }
        return instance;
    }

    /** A reference to path ("/data", "/data/123", "deleteThreshold"; "" or "/" is the root). */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    // ---- tree ----

    synchronized void write(List<String> path, Object value) {
        Object normalized = normalize(value);
        List<Object> before = new ArrayList<>();
        for (Registration r : registrations) {
            before.add(valueAt(r.path));
        }
        root = with(root, path, 0, normalized);
        for (int i = 0; i < registrations.size(); i++) {
            Registration r = registrations.get(i);
            Object now = valueAt(r.path);
            if (!Objects.equals(before.get(i), now)) {
                raise(r, before.get(i), now);
            }
        }
    }

    synchronized void addListener(List<String> path, Object listener) {
        Registration r = new Registration(path, listener);
        registrations.add(r);
        raise(r, null, valueAt(path));
    }

    synchronized void removeListener(List<String> path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.path.equals(path)) {
                it.remove();
            }
        }
    }

    private synchronized boolean active(Registration r) {
        return registrations.contains(r);
    }

    /** Queues the events that take listener r from value old to value now. */
    private void raise(final Registration r, Object old, Object now) {
        final String key = r.path.isEmpty() ? null : r.path.get(r.path.size() - 1);
        if (r.listener instanceof ValueEventListener) {
            final DataSnapshot snap = new DataSnapshot(key, now);
            post(r, new Runnable() {
                @Override
                public void run() {
                    ((ValueEventListener) r.listener).onDataChange(snap);
                }
            });
            return;
        }
        final ChildEventListener l = (ChildEventListener) r.listener;
        Map<String, Object> oldKids = children(old);
        Map<String, Object> newKids = children(now);
        for (Map.Entry<String, Object> e : oldKids.entrySet()) {
            if (!newKids.containsKey(e.getKey())) {
                final DataSnapshot snap = new DataSnapshot(e.getKey(), e.getValue());
                post(r, new Runnable() {
                    @Override
                    public void run() {
                        l.onChildRemoved(snap);
                    }
                });
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> e : newKids.entrySet()) {
            final DataSnapshot snap = new DataSnapshot(e.getKey(), e.getValue());
            final String prev = previous;
            if (!oldKids.containsKey(e.getKey())) {
                post(r, new Runnable() {
                    @Override
                    public void run() {
                        l.onChildAdded(snap, prev);
                    }
                });
            } else if (!Objects.equals(oldKids.get(e.getKey()), e.getValue())) {
                post(r, new Runnable() {
                    @Override
                    public void run() {
                        l.onChildChanged(snap, prev);
                    }
                });
            }
            previous = e.getKey();
        }
    }

    private void post(final Registration r, final Runnable event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (active(r)) {
                    event.run();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : Collections.<String, Object>emptyMap();
    }

    private Object valueAt(List<String> path) {
        Object node = root;
        for (String seg : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(seg);
        }
        return node;
    }

    /** A new tree: node with value set at path[from..]; maps are copied, never changed in place. */
    private static Object with(Object node, List<String> path, int from, Object value) {
        if (from == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            copy.putAll(children(node));
        }
        String seg = path.get(from);
        Object child = with(copy.get(seg), path, from + 1, value);
        if (child == null) {
            copy.remove(seg);
        } else {
            copy.put(seg, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    // ---- values ----

    /** Stored form of a value written by the app or read from the data file. */
    static Object normalize(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.007199254740992E15) {
                return (long) d;
            }
            return d;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                put(map, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                put(map, k, o.opt(k));
            }
        } else if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) {
                put(map, String.valueOf(i), a.opt(i));
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                put(map, String.valueOf(i), list.get(i));
            }
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                put(map, String.valueOf(i), Array.get(value, i));
            }
        } else {
            throw new IllegalArgumentException("Cannot store a " + value.getClass().getName()
                    + " in the database; use String, Boolean, a number, a Map or a List");
        }
        return map.isEmpty() ? null : map;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        Object v = normalize(value);
        if (v != null) {
            map.put(key, v);
        }
    }

    /** What DataSnapshot.getValue hands out: maps as fresh HashMaps. */
    static Object copyOut(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : children(value).entrySet()) {
            out.put(e.getKey(), copyOut(e.getValue()));
        }
        return out;
    }

    private static Integer intKey(String key) {
        if (key.isEmpty() || key.length() > 11) {
            return null;
        }
        if (key.equals("-") || (key.length() > 1 && (key.startsWith("0") || key.startsWith("-0")))) {
            return null;
        }
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static List<String> split(String path) {
        List<String> segs = new ArrayList<>();
        if (path != null) {
            for (String s : path.split("/")) {
                if (!s.isEmpty()) {
                    segs.add(s);
                }
            }
        }
        return Collections.unmodifiableList(segs);
    }

    // ---- first content ----

    private static Object loadData() {
        String file = System.getProperty(DATA_PROPERTY);
        try (InputStream in = file != null ? new FileInputStream(file)
                : FirebaseDatabase.class.getResourceAsStream(DATA_RESOURCE)) {
            if (in == null) {
                Log.w(TAG, DATA_RESOURCE + " is not on the class path; the database starts empty");
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            JSONObject data = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            data.remove(COMMENT_KEY);
            return data;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the database's data file "
                    + (file != null ? file : DATA_RESOURCE) + ": " + e.getMessage(), e);
        }
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
