// Stand-in for Firebase Realtime Database's DataSnapshot (replacement database, see
// FirebaseDatabase): a copy of the value at one path when an event was raised.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The last segment of the path (null at the root). */
    public String getKey() {
        return key;
    }

    /**
     * The value: String, Boolean, Long (whole numbers), Double, a Map of the children, or null
     * when nothing is stored there. Each call returns a fresh copy.
     */
    public Object getValue() {
        return FirebaseDatabase.copyOut(value);
    }

    /** The number of direct children. */
    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }
}
