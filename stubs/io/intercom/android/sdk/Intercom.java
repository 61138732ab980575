/*
 * Stand-in for the Intercom SDK (support chat, not served here): calls are logged; there is no
 * chat server to register users with.
 */
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

public class Intercom {
    private static final String TAG = "Intercom";

    private static Intercom client;

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        Log.d(TAG, "Initialized for app " + appId);
        client = new Intercom();
    }

    /** Only valid after initialize, as in the SDK. */
    public static synchronized Intercom client() {
        return client;
    }

    public void reset() {
        Log.d(TAG, "User reset");
    }

    public void registerUnidentifiedUser() {
        Log.d(TAG, "Unidentified user registered");
    }
}
