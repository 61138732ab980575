/*
 * Robolectric shadow of MediaScannerConnection's static scanFile. It first lets the base shadow
 * record the request, then reports completion to the listener for each path, in the order of the
 * array.
 */
package com.taldarel.host;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** The phone's media scanner reports each scanned file to the caller; Robolectric's only records it. */
@Implements(MediaScannerConnection.class)
public class MediaScannerCallback extends ShadowMediaScannerConnection {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        for (String path : paths) {
            if (callback != null) {
                // Every path is reported with a null Uri.
                callback.onScanCompleted(path, null);
            }
        }
    }
}
