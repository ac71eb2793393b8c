// Stand-in for Firebase Realtime Database's DataSnapshot (replacement database, see
// FirebaseDatabase): the value at one path when an event was raised.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The last segment of the path. */
    public String getKey() {
        return key;
    }

    /** The value: String, Long (whole numbers), a Map of the children, or null. */
    public Object getValue() {
        return value;
    }

    /** The number of direct children. */
    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }
}
