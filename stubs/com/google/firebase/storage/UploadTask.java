/*
 * Stand-in for Firebase Storage's UploadTask (Google server SDK, not served here): copies the
 * content behind a Uri into an object of the local bucket folder. A failed or cancelled upload
 * leaves no object behind.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final File object;
    private final Uri content;

    public static class TaskSnapshot extends StorageTask.SnapshotBase {
        private final Uri downloadUrl;

        TaskSnapshot(long bytesTransferred, long totalByteCount, Uri downloadUrl) {
            super(bytesTransferred, totalByteCount);
            this.downloadUrl = downloadUrl;
        }

        /** The object in the bucket folder, as a file Uri. */
        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }

    UploadTask(File object, Uri content) {
        this.object = object;
        this.content = content;
    }

    @Override
    void transfer() throws IOException {
        InputStream input = FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(content);
        totalByteCount = input.available();
        object.getParentFile().mkdirs();
        try {
            copy(input, new FileOutputStream(object));
        } catch (IOException | RuntimeException e) {
            object.delete();
            throw e;
        }
    }

    @Override
    TaskSnapshot snapshot() {
        return new TaskSnapshot(bytesTransferred, totalByteCount, Uri.fromFile(object));
    }
}
