/*
 * Stand-in for Firebase Auth's UserInfo (Google sign-in service, not served here): one identity
 * provider's view of the signed-in user.
 */
package com.google.firebase.auth;

public interface UserInfo {
    String getUid();

    String getProviderId();
}
