/*
 * Stand-in for Firebase Storage's FileDownloadTask (Google server SDK, not served here): copies an
 * object of the local bucket folder into a file on the device.
 */
package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    private final File object;
    private final File destination;

    public static class TaskSnapshot extends StorageTask.SnapshotBase {
        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            super(bytesTransferred, totalByteCount);
        }
    }

    FileDownloadTask(File object, File destination) {
        this.object = object;
        this.destination = destination;
    }

    @Override
    void transfer() throws IOException {
        if (!object.isFile()) {
            throw new FileNotFoundException("Object does not exist at location.");
        }
        totalByteCount = object.length();
        copy(new FileInputStream(object), new FileOutputStream(destination));
    }

    @Override
    TaskSnapshot snapshot() {
        return new TaskSnapshot(bytesTransferred, totalByteCount);
    }
}
