/*
 * Stand-in for Firebase Storage (a Google server, not reachable here): the bucket is a local
 * folder, named by the system property "lyfieview.storage.dir" or else the app's files dir +
 * "/storage-bucket". A bucket URL (gs://bucket/path) points at path inside that folder.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static final String STORAGE_DIR_PROPERTY = "lyfieview.storage.dir";

    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReferenceFromUrl(String fullUrl) {
        String folder = System.getProperty(STORAGE_DIR_PROPERTY);
        File bucket = folder != null ? new File(folder)
                : new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "storage-bucket");
        String path = Uri.parse(fullUrl).getPath();
        return new StorageReference(path == null || path.isEmpty() ? bucket : new File(bucket, path));
    }
}
