// Stand-in for the Realtime Database's DataSnapshot: the value at a path of the in-memory JSON tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /** The value: a Map, String, Long, Double, Boolean or List; null when nothing is there. */
    public Object getValue() {
        return value;
    }

    /** The value when it is of the given type, else null. */
    public <T> T getValue(Class<T> type) {
        // No conversion here: a mismatched type gives null, where Firebase converts or throws
        // DatabaseException.
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        return children;
    }
}
