/*
 * Stand-in for the Firebase Realtime Database's DataSnapshot (Google server SDK, not served here):
 * the value at one location when it was read.
 */
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** Null when nothing is stored here; a POJO needs a no-arg constructor. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) ClassMapper.fromTree(value, valueType);
    }
}
