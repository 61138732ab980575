/*
 * Stand-in for Fabric (crash reporting SDK, served only by Fabric's own repository): starting the
 * kits only logs their names; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";

    private static Fabric instance;

    public static synchronized Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d(TAG, "Initializing " + kit.getClass().getSimpleName());
        }
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }
}
