/*
 * Stand-in for Crashlytics (crash reporting, served only by Fabric's own repository): the user
 * details that would tag crash reports are logged instead.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void setUserEmail(String email) {
        Log.d(TAG, "User email: " + email);
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "User identifier: " + identifier);
    }

    public static void setUserName(String name) {
        Log.d(TAG, "User name: " + name);
    }
}
