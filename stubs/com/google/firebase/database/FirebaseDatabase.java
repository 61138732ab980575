/*
 * Stand-in for the Firebase Realtime Database (a Google server, not reachable here): one data tree
 * in memory for the process, with references, writes, value listeners and POJO mapping. As
 * Firebase does, a value listener hears the current value once when added and again whenever a
 * write changes the value at its location; listeners are called on the main thread. Nothing is
 * kept on disk.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /**
     * A tree value (see ClassMapper). A write builds new maps along its path instead of changing
     * the old ones, so a value once read never changes under its reader.
     */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private static class Registration {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** The tree lives in memory only, so there is nothing to persist. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized void addListener(String path, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(path, listener);
        if (!once) {
            registrations.add(registration);
        }
        dispatch(registration, read(path));
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        registrations.removeIf(registration -> registration.path.equals(path) && registration.listener == listener);
    }

    /** Stores each tree value at its path (null removes), then tells the listeners whose value changed. */
    synchronized void write(Map<String, Object> valuesByPath) {
        Map<Registration, Object> before = new HashMap<>();
        for (Registration registration : registrations) {
            before.put(registration, read(registration.path));
        }
        for (Map.Entry<String, Object> entry : valuesByPath.entrySet()) {
            root = with(root, segments(entry.getKey()), 0, entry.getValue());
        }
        for (Registration registration : registrations) {
            Object value = read(registration.path);
            Object old = before.get(registration);
            if (value == null ? old != null : !value.equals(old)) {
                dispatch(registration, value);
            }
        }
    }

    private void dispatch(final Registration registration, final Object value) {
        new Handler(Looper.getMainLooper()).post(() -> registration.listener.onDataChange(new DataSnapshot(value)));
    }

    private Object read(String path) {
        Object node = root;
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object with(Object node, String[] segments, int index, Object value) {
        if (index == segments.length) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
        Object child = with(map.get(segments[index]), segments, index + 1, value);
        if (child == null) {
            map.remove(segments[index]);
        } else {
            map.put(segments[index], child);
        }
        return map.isEmpty() ? null : map;
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }
}
