/*
 * Stand-in for Firebase's FirebaseApp (Google Maven only, not served here): gives the other
 * Firebase stand-ins the running app's context. The real SDK gets it from its own init provider;
 * here it is the process's Application.
 */
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp instance = new FirebaseApp();

    public static FirebaseApp getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
