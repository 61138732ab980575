/*
 * Stand-in for Firebase Auth's AuthResult (Google sign-in service, not served here): the outcome
 * of a sign-in.
 */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
