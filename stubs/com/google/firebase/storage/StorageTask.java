/*
 * Stand-in for Firebase Storage's StorageTask (Google server SDK, not served here): a transfer
 * between the local bucket folder and the device, run on its own thread. Its result, failure and
 * progress reach the listeners on the main thread. Cancelling stops the copy before the next chunk
 * and fails the task.
 */
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public abstract class StorageTask<ResultT> extends Task<ResultT> {
    private final TaskCompletionSource<ResultT> completionSource = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super ResultT>> progressListeners = new CopyOnWriteArrayList<>();
    private volatile boolean canceled;
    /** Written by the transfer thread only. */
    long bytesTransferred;
    long totalByteCount = -1;

    /** Byte counts at one moment of the transfer. */
    public static class SnapshotBase {
        private final long bytesTransferred;
        private final long totalByteCount;

        SnapshotBase(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        /** -1 while unknown. */
        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    /** Runs on the transfer thread; moves the bytes with {@link #copy}. */
    abstract void transfer() throws IOException;

    abstract ResultT snapshot();

    void start() {
        new Thread(() -> {
            try {
                transfer();
                completionSource.setResult(snapshot());
            } catch (IOException | RuntimeException e) {
                // Failures reach the failure listeners as the thrown IOException or
                // RuntimeException itself, whereas Firebase Storage hands its listeners a
                // StorageException.
                completionSource.setException(e);
            }
        }, getClass().getSimpleName()).start();
    }

    /** Copies in chunks, reporting progress after each one, and closes both streams. */
    void copy(InputStream input, OutputStream output) throws IOException {
        try (InputStream in = input; OutputStream out = output) {
            byte[] buffer = new byte[64 * 1024];
            for (int count; (count = in.read(buffer)) != -1; ) {
                if (canceled) {
                    // Cancelling fails the task with this CancellationException, whereas in
                    // Firebase Storage a cancelled task fails with a StorageException that carries
                    // the cancelled error code.
                    throw new CancellationException("The operation was cancelled.");
                }
                out.write(buffer, 0, count);
                bytesTransferred += count;
                final ResultT snapshot = snapshot();
                new Handler(Looper.getMainLooper()).post(() -> {
                    for (OnProgressListener<? super ResultT> listener : progressListeners) {
                        listener.onProgress(snapshot);
                    }
                });
            }
        }
    }

    /** False when the task has already finished. */
    public boolean cancel() {
        if (isComplete()) {
            return false;
        }
        canceled = true;
        return true;
    }

    /** Listens while the task runs; the activity is not tracked. */
    public StorageTask<ResultT> addOnProgressListener(@NonNull Activity activity, @NonNull OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    @Override
    public boolean isComplete() {
        return completionSource.getTask().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return completionSource.getTask().isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public ResultT getResult() {
        return completionSource.getTask().getResult();
    }

    @Override
    public <X extends Throwable> ResultT getResult(@NonNull Class<X> exceptionType) throws X {
        return completionSource.getTask().getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return completionSource.getTask().getException();
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(@NonNull OnSuccessListener<? super ResultT> listener) {
        completionSource.getTask().addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(@NonNull Executor executor, @NonNull OnSuccessListener<? super ResultT> listener) {
        completionSource.getTask().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(@NonNull Activity activity, @NonNull OnSuccessListener<? super ResultT> listener) {
        completionSource.getTask().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(@NonNull OnFailureListener listener) {
        completionSource.getTask().addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(@NonNull Executor executor, @NonNull OnFailureListener listener) {
        completionSource.getTask().addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(@NonNull Activity activity, @NonNull OnFailureListener listener) {
        completionSource.getTask().addOnFailureListener(activity, listener);
        return this;
    }
}
