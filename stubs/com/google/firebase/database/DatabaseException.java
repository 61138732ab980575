/*
 * Stand-in for the Firebase Realtime Database's DatabaseException (Google server SDK, not served
 * here).
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
