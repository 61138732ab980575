/*
 * Shares a local photo or video to Facebook in two ways. showDefaultDialogForFile opens the
 * Facebook share dialog for a video in the device's media store. uploadMediaFileToFacebook posts
 * the file's bytes straight to the Graph API as the current access token's user, while showing a
 * cancellable progress dialog. Share dialog results arrive through the per-instance
 * CallbackManager, so the hosting activity must forward onActivityResult. The progress dialog is
 * instance state that the upload's progress and completion callbacks share. In the direct-upload
 * path, the caller's completion is always posted to the main thread.
 */
package com.taldarel.lyfieview.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.taldarel.lyfieview.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.IOException;

public class FacebookUploadUtils {

    /**
     * On success, error is null; on failure, error carries a message.
     */
    public interface UploadCompletion {
        void run(boolean isSuccess, @Nullable String error);
    }

    public interface CustomDialogCompletion {
        void run(boolean isSuccess, boolean cancelled, @Nullable String shareType);
    }

    public interface CustomUploadAuthenticationHandler {
        void onAuthenticationNeeded(Runnable continuation);
    }

    private static final String TAG = FacebookUploadUtils.class.getSimpleName();

    /**
     * Share dialog results are delivered to this manager only when onActivityResult forwards them.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    /**
     * Null until an upload shows a dialog; each new upload replaces it.
     */
    private ProgressDialog loadingIndicator = null;

    /**
     * Looks up the media-store id for the file path through FileUtils and shares the video by its
     * content URI. Only video content is built, so the path must name a video in the external
     * media store.
     */
    public void showDefaultDialogForFile(@NonNull final Activity activity, @NonNull String fileIdentifier, @NonNull final UploadCompletion completion) {

        int videoId = FileUtils.getVideoIdFromFilePath(fileIdentifier, activity.getContentResolver());
        // For an id of 42, the URI is the external video content URI with /42 appended.
        Uri require_uri = Uri.withAppendedPath(MediaStore.Video.Media
                .EXTERNAL_CONTENT_URI, Integer.toString(videoId));

        ShareVideo shareVideo = new ShareVideo.Builder()
                .setLocalUrl(require_uri)
                .build();

        ShareVideoContent shareVideoContent = new ShareVideoContent.Builder()
                .setVideo(shareVideo)
                .build();

        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                // Success reports a null error and shows a confirmation toast. A cancel reports
                // false with "Cancelled" as the error text.
                completion.run(true, null);
                Log.d(TAG, "Facebook sharing success: " + result.toString());
                Toast.makeText(activity, R.string.full_sharing_dialog_sharing_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                completion.run(false, "Cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                completion.run(false, error.getLocalizedMessage());
            }

        });

        shareDialog.show(shareVideoContent);

    }


    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        this.callbackManager.onActivityResult(requestCode, resultCode, result);
    }

    /**
     * The upload starts before the dialog is built, and the dialog is shown only for a non-null
     * activity that is not finishing. Without a dialog, the upload still runs and completion still
     * fires.
     */
    public void uploadMediaFileToFacebook(final Activity activity, File file, String message, final UploadCompletion completion) {
        Log.d(TAG, "Sharing item to facebook with message: " + message);
        final GraphRequestAsyncTask uploadTask = uploadFile(file.getAbsolutePath(),
                message, null,
                new UploadCompletion() {
                    @Override
                    public void run(final boolean isSuccess, final String error) {
                        // Dismisses the progress dialog if one was shown, before the result is
                        // handed to the caller.
                        if (loadingIndicator != null) {
                            loadingIndicator.dismiss();
                        }

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Success requires both a true flag and a null error.
                                completion.run(isSuccess && error == null, error);
                            }
                        });
                    }
                },
                new ProgressListener() {
                    // Converts bytes sent into a 0 to 100 value for the dialog; for example, 250
                    // of 1000 bytes gives 25.
                    @Override
                    public void onProgress(long current, long max) {
                        // Percentage for a progress bar with max 100
                        int progress = (int) ((float) current / (float) max * 100);
                        if (loadingIndicator != null) {
                            loadingIndicator.setProgress(progress);
                        }
                    }
                });

        if (activity != null && !activity.isFinishing()) {
            this.loadingIndicator = new ProgressDialog(activity);
            this.loadingIndicator.setTitle(R.string.dialogs_title_in_progress);
            String uploadingString = activity.getResources().getString(R.string.dialogs_message_uploading);
            this.loadingIndicator.setMessage(uploadingString);
            this.loadingIndicator.setIndeterminate(false);
            this.loadingIndicator.setMax(100);
            this.loadingIndicator.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.loadingIndicator.setProgress(0);
            // The back key and outside touches cannot dismiss the dialog, so the Cancel button is
            // the only way to stop the upload from it.
            this.loadingIndicator.setCancelable(false);
            String cancelTitle = activity.getResources().getString(R.string.dialogs_button_cancel);
            this.loadingIndicator.setButton(ProgressDialog.BUTTON_NEGATIVE, cancelTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancels the async Graph request task and allows it to be interrupted.
                    uploadTask.cancel(true);
                }
            });
            this.loadingIndicator.show();
        }
    }

    /**
     * Receives the running and total byte counts of an upload.
     */
    interface ProgressListener {
        void onProgress(long current, long max);
    }

    /**
     * Sends a POST to me/videos when the file extension contains mp4, and to me/photos otherwise.
     * It returns the running task so that the caller can cancel it.
     */
    private static GraphRequestAsyncTask uploadFile(@NonNull final String fileIdentifier,
                                                    @NonNull final String coption,
                                                    @Nullable final String sponsorId,
                                                    @NonNull final UploadCompletion completion,
                                                    @Nullable final ProgressListener progressListener) {
        boolean isVideo = FileUtils.getFileExtension(fileIdentifier).contains("mp4");
        final String uploadPath;
        if (isVideo) {
            uploadPath = "me/videos";
        } else {
            uploadPath = "me/photos";
        }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Bundle params = new Bundle();
        File fileToUpload = new File(fileIdentifier);
        String filename = fileToUpload.getName();
        try {
            // If reading throws an IOException, the exception is printed and the request still
            // goes ahead without the file parameter.
            byte[] bytes = FileUtils.readFile(fileIdentifier);
            // The file bytes are stored under the file's name as the parameter key.
            params.putByteArray(filename, bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A video uses the file name as both name and title and coption as the description. A
        // photo uses coption as the caption and is marked as allowed to be spherical.
        if (isVideo) {
            params.putString("name", filename);
            params.putString("title", filename);
            params.putString("description", coption);
        } else {
            params.putBoolean("allow_spherical_photo", true);
            params.putString("caption", coption);
        }
        // The only shown caller passes null, so sponsor_id is not sent on that path.
        if (sponsorId != null) {
            params.putString("sponsor_id", sponsorId);
        }
        Log.d(TAG, "Starting facebook upload...");
        GraphRequest graphRequest = new GraphRequest(accessToken, uploadPath, params, HttpMethod.POST, new GraphRequest.OnProgressCallback() {
            @Override
            public void onProgress(long current, long max) {
                if (progressListener != null) {
                    progressListener.onProgress(current, max);
                }
            }

            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    Log.e(TAG, "Facebook upload failed: " + response.getError().getErrorMessage());
                } else {
                    Log.d(TAG, "Facebook upload finished.");
                }

                // Success means exactly that the response has no error; otherwise the error
                // message is passed on.
                completion.run(response.getError() == null, response.getError() != null ? response.getError().getErrorMessage() : null);
            }
        });
        return graphRequest.executeAsync();
    }
}
