/*
 * Stand-in for Firebase Storage's StorageReference (Google server SDK, not served here): an object
 * path in the local bucket folder.
 */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class StorageReference {
    private final File object;

    StorageReference(File object) {
        this.object = object;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(object, pathString));
    }

    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask(object, uri);
        task.start();
        return task;
    }

    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask(object, destinationFile);
        task.start();
        return task;
    }
}
