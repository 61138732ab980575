/*
 * Stand-in for the Firebase Realtime Database's ValueEventListener (Google server SDK, not served
 * here). Called on the main thread.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
