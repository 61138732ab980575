/*
 * Stand-in for Firebase Auth's AuthCredential (Google sign-in service, not served here): a
 * provider's name and the provider's access token.
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String accessToken;

    AuthCredential(String provider, String accessToken) {
        this.provider = provider;
        this.accessToken = accessToken;
    }
}
