/*
 * Stand-in for the Firebase Realtime Database's DatabaseReference (Google server SDK, not served
 * here): a location in the local tree of FirebaseDatabase.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    /** Child names joined by '/', without leading or trailing '/'; "" for the root. */
    private final String path;

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.append(childPath.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new DatabaseReference(database, childPath.toString());
    }

    /** The whole tree is local, so it is always in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    /** Keys may be paths below this location; a null value removes that child. */
    public void updateChildren(Map<String, Object> update, final CompletionListener listener) {
        Map<String, Object> valuesByPath = new HashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            valuesByPath.put(child(entry.getKey()).path, ClassMapper.toTree(entry.getValue()));
        }
        database.write(valuesByPath);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(null, this));
        }
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(path, listener, true);
    }
}
