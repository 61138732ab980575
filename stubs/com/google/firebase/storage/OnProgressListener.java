/*
 * Stand-in for Firebase Storage's OnProgressListener (Google server SDK, not served here). Called
 * on the main thread.
 */
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
