/*
 * Stand-in for the Firebase Realtime Database's DatabaseError (Google server SDK, not served
 * here). The local tree has no rules that could refuse an operation, so none is ever reported.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
