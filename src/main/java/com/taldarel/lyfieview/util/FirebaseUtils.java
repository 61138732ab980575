/*
 * Downloads a shared item from the "shares" folder of the configured Firebase Storage bucket into
 * a public device folder, and reports the result through two callbacks. fetchSharedMediaItem picks
 * the local folder from the file extension and refuses ids whose path escapes that folder, then
 * starts the download. On failure the partial file is deleted. On success the media scanner
 * indexes the file, and only then does completion fire on the main thread. The caller gets the
 * task back, or null when no download started.
 */
package com.taldarel.lyfieview.util;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.taldarel.lyfieview.R;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;

public class FirebaseUtils {
	private static final String TAG = FirebaseUtils.class.getSimpleName();
	
	/**
	 * Every call made here passes exactly one non-null argument: the file on success, or a message
	 * otherwise.
	 */
	public interface DownloadCompletion {
		void run(@Nullable File file, @Nullable String errorMessage);
	}
	
	public interface ProgressListener {
		/**
		 * Receives bytes transferred divided by total bytes, so 512 of 2048 bytes arrives as 0.25.
		 */
		void run(float percentage);
	}
	
	public static FileDownloadTask fetchSharedMediaItem(@NonNull final Activity activity, @NonNull String sharedMediaId,
	                                                    @NonNull final DownloadCompletion completion,
														@NonNull final ProgressListener progressListener) {
		FirebaseStorage storage = FirebaseStorage.getInstance();
		String firebaseStorageBuckett = activity.getResources().getString(R.string.firebase_storage_bucket);
		StorageReference storageRef = storage.getReferenceFromUrl(firebaseStorageBuckett);
		StorageReference sharesRootFolderRef = storageRef.child("shares");
		StorageReference fileRef = sharesRootFolderRef.child(sharedMediaId);
		
		String fileExtension = FileUtils.getFileExtension(sharedMediaId);
		String systemFolderType;
		if (fileExtension.toLowerCase().equals("mp4")) { // video item
			systemFolderType = Environment.DIRECTORY_MOVIES;
		} else {
			systemFolderType = Environment.DIRECTORY_DCIM;
		}
		File rootDir = new File(Environment.getExternalStoragePublicDirectory(systemFolderType), "lyfieview");
		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}
		FileDownloadTask downloadTask = null;
		// In this case and the invalid-id case, completion runs synchronously before the method
		// returns, and the caller gets null because no task was started.
		if (!rootDir.canWrite()) {
			completion.run(null, "Cannot created file for download");
		} else {
			final File returnedFile = new File(rootDir, sharedMediaId);
			if (!isInsideDirectory(rootDir, returnedFile)) {
				completion.run(null, "Invalid shared media id");
				return null;
			}
			downloadTask = fileRef.getFile(returnedFile);
			downloadTask.addOnFailureListener(exception -> {
				String errorMessage = "Exception downloading file: " + exception.getLocalizedMessage();
				returnedFile.delete();
				completion.run(null, errorMessage);
			}).addOnSuccessListener(taskSnapshot -> {
				Log.d(TAG, "Downloading file successful");
				String[] paths = {returnedFile.getAbsolutePath()};
				// Completion waits for the scan so that gallery apps can see the file, and the
				// post delivers the callback on the main thread.
				MediaScannerConnection.scanFile(activity, paths, null, (path, uri) -> {
					new Handler(Looper.getMainLooper()).post(() -> {
						completion.run(returnedFile, null); // errorMessage is null if the file is downloaded successfully.
					});
				});
			}).addOnProgressListener(activity, taskSnapshot -> {
				float percent = (float) taskSnapshot.getBytesTransferred() / (float) taskSnapshot.getTotalByteCount();
				progressListener.run(percent);
			});
		}
		return downloadTask;
	}
	
	/**
	 * Canonical paths resolve "..", and the trailing separator stops a sibling folder such as
	 * lyfieview2 from passing the prefix test. An id of "../x.jpg" resolves beside the folder and
	 * is rejected. An IOException is treated as outside.
	 */
	private static boolean isInsideDirectory(@NonNull File dir, @NonNull File file) {
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}
}
