/*
 * Holds one user's email, display name, profile URL and push token as plain strings, and the
 * public no-argument constructor with its getter and setter pairs lets the database mapping build
 * and read it field by field.
 */
package com.taldarel.lyfieview.data.firebasemodels;

/**
 * A user record as stored under /users/&lt;uid&gt; (written by FacebookAccountUtils).
 */
public class User {
    /**
     * All four fields stay null until a setter or the database mapping fills them.
     */
    private String email;
    private String displayName;
    private String profileUrl;
    private String pushToken;

    /** Needed by the database mapping. */
    public User() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
