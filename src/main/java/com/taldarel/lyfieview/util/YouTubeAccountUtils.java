/*
 * Wraps YouTube Data API calls for an Android app: choosing a Google account, uploading a video,
 * and creating, publishing and stopping a live broadcast. Each network method builds a YouTube
 * client from the given credential and runs it on a new HandlerThread, whose handler is stored in
 * the shared backgroundHandler field. Live-stream results are posted back to the main looper
 * through mainHandler, while upload results are delivered on the background thread. Account
 * picking and auth recovery go through startActivityForResult, so the host activity must pass its
 * results to onActivityResult, which records the chosen account or reruns the queued
 * authCompletion. A live session runs createLiveStream, then publishLiveStream (wait for the
 * stream to become active, move to testing, then to live, then poll viewers each second while
 * isStreaming), then stopLiveStream.
 */
package com.taldarel.lyfieview.util;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.taldarel.lyfieview.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeScopes;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.google.api.services.youtube.model.LiveStreamStatus;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoLiveStreamingDetails;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

/**
 * This class wraps YoutTube API functionality for uploading a video file and creating/managing live stream.
 * It requires passing the desired activity when called including an initialized
 * instance of GoogleAccountCredential with the proper scope. In order to work properly, onActivityResult
 * should forward the results to this class' onActivityResult function. This ensures that the upload
 * success or failure can be reliably propagated to the caller.
 *
 */

public class YouTubeAccountUtils {

    /**
     * Request code handed to the Play services error dialog when the account picker cannot be
     * shown.
     */
    private static final int PLAY_SERVICES_REQUEST = 9000;
    /**
     * Request codes matched in onActivityResult: this one carries the account picker's result, the
     * next one the auth screen's result.
     */
    private static final int REQUEST_CODE_YOUTUBE_ACCOUNT_PICKER = 2;
    private static final int REQUEST_YOUTUBE_AUTHORIZATION = 3;

    private static final String TAG = YouTubeAccountUtils.class.getSimpleName();
    /**
     * Privacy values sent to the API; privacyString maps the Privacy enum onto the three strings,
     * and uploads always use the public one.
     */
    private static final String YOUTUBE_PRIVACY_STATUS_PUBLIC = "public";
    private static final String YOUTUBE_PRIVACY_STATUS_UNLISTED = "unlisted";
    private static final String YOUTUBE_PRIVACY_STATUS_PRIVATE = "private";
    /**
     * Passed as the message of StreamCompletion when createLiveStream gets a
     * liveStreamingNotEnabled or youtubeSignupRequired error, so callers can compare against this
     * constant to tell setup problems from other failures.
     */
    public final static String YOUTUBE_ERROR_NEEDS_ACCOUNT_SETUP = "Youtube account must be setup for live streaming";

    /**
     * Chosen by the caller of createLiveStream and turned into an API string by privacyString.
     */
    public enum Privacy {
        PRIVATE,
        UNLISTED,
        PUBLIC
    }

    /**
     * Called from onActivityResult with the picked account name (which may be null) and a null
     * message.
     */
    public interface ChooseAccountCompletion {
        public void onChooseAccount (String accountName, String message);
    }

    /**
     * Called on the background upload thread: true with a null message when the media upload
     * completes, false with the exception's localized message on any caught failure.
     */
    public interface UploadCompletion {
        public void onUploadCompleted(boolean success, @Nullable String message);
    }

    /**
     * On success both broadcast and stream are non-null and the message is null; on failure both
     * are null and the message explains why. Always posted to the main thread.
     */
    public interface StreamCompletion {
        public void onStreamCreationComplete (LiveBroadcast broadcast, LiveStream stream, @Nullable String message);
    }

    /**
     * Used by the internal polling loops to report success or timeout, and by stopLiveStream to
     * report whether the broadcast reached "complete".
     */
    public interface WaitCompletion {
        public void onWaitCompleted(boolean success);
    }

    /**
     * Notified of the picked account before the ChooseAccountCompletion, so a long-lived listener
     * can follow account changes.
     */
    public interface EventListener {
        public void onAccountSelected (String accountName);
    }

    /**
     * Called on the background thread about once a second with the live viewer count, and once
     * with 0 after isStreaming is cleared.
     */
    public interface ListenerConcurrentViewers {
        public void onConcurrentViewersResult (long concurrentViewers);
    }

    /**
     * Bound to the main looper so callbacks and startActivityForResult run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Optional; null means no one is told of account selection apart from the
     * ChooseAccountCompletion.
     */
    @Nullable private EventListener eventListener = null;
    /**
     * Replaced by every upload, createLiveStream, publishLiveStream and stopLiveStream call; the
     * polling loops and the upload auth retry read this field when they reschedule, so they post
     * to the thread of the most recent call.
     */
    private Handler backgroundHandler;

    //
    // Choose Account
    //

    private GoogleAccountCredential credential;
    /**
     * Held between chooseAccount and onActivityResult, because the picked name only arrives
     * through the activity result.
     */
    private ChooseAccountCompletion chooseAccountCompletion;

    //
    // Upload
    //

    // Runnable for queueing function calls such as auth when we cannot activate the auth screen
    // immediately
    private Runnable authCompletion = null;

    //
    // Live Stream
    //

    private boolean isStreaming = false;

    /**
     * Builds one shared OAuth2 credential with the profile, YouTube and upload scopes; its
     * selected account is set later by onActivityResult or getCredentialsForAccount.
     */
    public YouTubeAccountUtils(@NonNull Context context) {
        credential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList(
                "profile",
                YouTubeScopes.YOUTUBE,
                YouTubeScopes.YOUTUBE_UPLOAD
        ));
        // The library uses this back-off policy to retry when fetching a token throws an I/O
        // error.
        credential.setBackOff(new ExponentialBackOff());
    }

    /**
     * Changes the selected account on the single shared credential and returns that same instance,
     * so every holder of it now uses this account.
     */
    public GoogleAccountCredential getCredentialsForAccount(String accountName) {
        credential.setSelectedAccountName(accountName);
        return credential;
    }

    /**
     * Prompts the user to select an account to use for this invocation.
     */
    public void chooseAccount(@NonNull Activity activity, @NonNull ChooseAccountCompletion completion) {
        // Stored first, because the picker's answer comes back later through onActivityResult with
        // REQUEST_CODE_YOUTUBE_ACCOUNT_PICKER.
        chooseAccountCompletion = completion;

        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        // The account chooser intent needs Play services; any status other than SUCCESS shows the
        // library's error dialog instead.
        int status = googleApi.isGooglePlayServicesAvailable(activity);
        if (status == ConnectionResult.SUCCESS) {
            activity.startActivityForResult(credential.newChooseAccountIntent(), REQUEST_CODE_YOUTUBE_ACCOUNT_PICKER);
        } else {
            // On this path the completion is dropped and never called; the caller gets only the
            // error dialog.
            chooseAccountCompletion = null;
            googleApi.showErrorDialogFragment(activity, status, PLAY_SERVICES_REQUEST);
        }
    }

    public void setEventListener(@Nullable EventListener listener) {
        eventListener = listener;
    }

    /**
     * Forwards the results of an activity with a particular request code to this class to
     * satisfy pending tasks. Chooser dialogs, auth screens, etc. all need to be forwarded
     * in some form or another in order to continue.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        // Only the picker and authorization codes are handled; results with any other request code
        // are ignored.
        switch (requestCode) {
            case REQUEST_CODE_YOUTUBE_ACCOUNT_PICKER:
                // A cancelled picker, or a result with no intent or no extras, calls neither the
                // listener nor the completion.
                if (resultCode == Activity.RESULT_OK && returnedIntent != null) {
                    if (returnedIntent.getExtras() != null) {
                        String accountName = returnedIntent.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                        // A null name leaves the credential's earlier selection in place, but the
                        // null is still passed to the listener and the completion below.
                        if (accountName != null) {
                            credential.setSelectedAccountName(accountName);
                        }
                        if (eventListener != null) {
                            eventListener.onAccountSelected(accountName);
                        }
                        // A null message marks a normal pick.
                        chooseAccountCompletion.onChooseAccount(accountName, null);
                    }
                }
                break;
            case REQUEST_YOUTUBE_AUTHORIZATION:
                // Runs whatever the resultCode was, then clears the slot so a later auth failure
                // can queue a new retry.
                if (authCompletion != null) {
                    authCompletion.run();
                    authCompletion = null;
                }
                break;
        }
    }

    /**
     * Upload the specified video file to YouTube with specified title and description. When
     * an authentication request is needed, the passed in activity is used to start a new
     * activity to serve up the auth screen. Once auth is granted, the video upload process
     * resumes.
     *
     */
    public void upload(
            @NonNull Activity activity,
            @NonNull GoogleAccountCredential credential,
            @NonNull Uri videoFileUri,
            @NonNull String videoTitle,
            @NonNull String videoDescription,
            @Nullable UploadCompletion completion) {

        // Clearing any leftover retry lets this upload open the auth screen if it needs to.
        authCompletion = null;

        // Each call starts its own thread for the blocking HTTP work and points backgroundHandler
        // at it.
        HandlerThread thread = new HandlerThread("YouTubeUploader_BackgroundThread");
        thread.start();
        backgroundHandler = new Handler(thread.getLooper());

        // uploadInternal runs entirely on the new thread, including the completion callbacks.
        backgroundHandler.post(() -> uploadInternal(activity, credential, videoFileUri, videoTitle, videoDescription, completion));
    }

    /**
     * Asynchronously creates a live stream with the given title. Returns either the created
     * LiveBroadcast/LiveStream objects or an error message associated with the call. If
     * an authentication view needs to be displayed, the passed in activity is used
     * to start a new activity. The request code is set to REQUEST_YOUTUBE_AUTHORIZATION.
     */
    public void createLiveStream(
            @NonNull Activity activity,
            @NonNull String liveStreamTitle,
            @NonNull Privacy privacy,
            @NonNull GoogleAccountCredential credential,
            @NonNull StreamCompletion completion) {

        HandlerThread thread = new HandlerThread("YouTubeUploader_BackgroundThread");
        thread.start();
        backgroundHandler = new Handler(thread.getLooper());
        backgroundHandler.post(() -> {
            // The client is built on the background thread for each call, wrapping the given
            // credential, which may differ from the shared one.
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = new GsonFactory();
            String appName = activity.getResources().getString(R.string.app_name);
            YouTube youtube = new YouTube.Builder(transport, jsonFactory, credential)
                    .setApplicationName(appName)
                    .build();

            try {
                // Create the broadcast object
                LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet();
                broadcastSnippet.setTitle(liveStreamTitle);

                // Schedule the YouTube event to start a bit in the future
                broadcastSnippet.setScheduledStartTime(new DateTime(System.currentTimeMillis() + 20000L));

                LiveBroadcastStatus status = new LiveBroadcastStatus();
                // Throws IllegalArgumentException for an unmapped value, which is caught by the
                // Throwable handler below and reported through the completion.
                String privacyString = privacyString(privacy);
                status.setPrivacyStatus(privacyString);

                LiveBroadcastContentDetails detail = new LiveBroadcastContentDetails();
                // Marks the broadcast's projection as 360 in its content details.
                detail.setProjection("360");

                LiveBroadcast broadcast = new LiveBroadcast();
                broadcast.setKind("youtube#liveBroadcast");
                broadcast.setSnippet(broadcastSnippet);
                broadcast.setStatus(status);
                broadcast.setContentDetails(detail);

                // The part list names which sections of the broadcast are written and returned;
                // all three sections set above must be listed.
                YouTube.LiveBroadcasts.Insert liveBroadcastInsert = youtube.liveBroadcasts().insert("snippet,status,contentDetails", broadcast);
                LiveBroadcast returnedBroadcast = liveBroadcastInsert.execute();
                Log.d(TAG, "Broadcast created: " + returnedBroadcast.getId());

                // Create the stream object
                LiveStreamSnippet streamSnippet = new LiveStreamSnippet();
                streamSnippet.setTitle(liveStreamTitle);

                CdnSettings cdnSettings = new CdnSettings();
                // The ingest stream is set to 720p and RTMP; the caller pushes video to the
                // ingestion point returned in returnedStream's cdn settings.
                cdnSettings.setFormat("720p");
                cdnSettings.setIngestionType("rtmp");

                LiveStream stream = new LiveStream();
                stream.setKind("youtube#liveStream");
                stream.setSnippet(streamSnippet);
                stream.setCdn(cdnSettings);

                YouTube.LiveStreams.Insert liveStreamInsert = youtube.liveStreams().insert("snippet,cdn", stream);
                LiveStream returnedStream = liveStreamInsert.execute();

                // Bind broadcast and stream
                YouTube.LiveBroadcasts.Bind liveBroadcastBind = youtube.liveBroadcasts().bind(returnedBroadcast.getId(), "id,contentDetails");
                liveBroadcastBind.setStreamId(returnedStream.getId());
                LiveBroadcast boundBroadcast = liveBroadcastBind.execute();

                // The bound broadcast holds only the id and contentDetails parts requested in the
                // bind call, not the snippet or status.
                mainHandler.post(() -> completion.onStreamCreationComplete(boundBroadcast, returnedStream, null));
            } catch (GoogleJsonResponseException e) {
                // Both account setup errors give the shared constant message so the caller can
                // prompt for setup; any other API error passes its own message.
                if (isUserNotEnabledForLiveStreamingError(e) || isYoutubeSignupRequiredError(e)) {
                    Log.i(TAG, "GoogleJsonResponseException code: " + e.getDetails().getCode() + " : "
                            + e.getDetails().getMessage());
                    mainHandler.post(() -> completion.onStreamCreationComplete(null, null, YOUTUBE_ERROR_NEEDS_ACCOUNT_SETUP));
                } else {
                    Log.e(TAG, "GoogleJsonResponseException code: " + e.getDetails().getCode() + " : "
                            + e.getDetails().getMessage());
                    e.printStackTrace();
                    mainHandler.post(() -> completion.onStreamCreationComplete(null, null, e.getLocalizedMessage()));
                }
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                Log.i(TAG, String.format("UserRecoverableAuthIOException: %s", userRecoverableException.getMessage()));

                Intent authIntent = userRecoverableException.getIntent();
                // The first auth failure queues a full rerun of createLiveStream and opens the
                // auth screen on the main thread; if a retry is already queued, the failure goes
                // to the completion instead.
                if (authCompletion == null) {
                    authCompletion = () -> createLiveStream(activity, liveStreamTitle, privacy, credential, completion);
                    mainHandler.post(() -> activity.startActivityForResult(authIntent, REQUEST_YOUTUBE_AUTHORIZATION));
                } else {
                    mainHandler.post(() -> completion.onStreamCreationComplete(null, null, userRecoverableException.getLocalizedMessage()));
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e.getMessage());
                mainHandler.post(() -> completion.onStreamCreationComplete(null, null, e.getLocalizedMessage()));
            } catch (Throwable t) {
                Log.e(TAG, "Throwable: " + t.getMessage());
                mainHandler.post(() -> completion.onStreamCreationComplete(null, null, t.getLocalizedMessage()));
            }
        });
    }

    /**
     * Runs wait on a background thread until the stream is seen as active by youtube, then
     * transitions the broadcast to testing and live. When done, the callback is called to
     * indicate whether a step timed out or everything completed successfully.
     *
     */
    public void publishLiveStream(
            @NonNull Activity activity,
            @NonNull LiveBroadcast broadcast,
            @NonNull LiveStream stream,
            @NonNull GoogleAccountCredential credential,
            @NonNull ListenerConcurrentViewers listenerConcurrentViewers,
            @NonNull StreamCompletion completion) {

        // Every stage runs on one new background thread; each stage starts only after the one
        // before it succeeds, and any failure ends the chain with a single error completion.
        Log.d(TAG, "Publishing Live Stream...");

        HandlerThread thread = new HandlerThread("YouTubeUploader_BackgroundThread");
        thread.start();
        backgroundHandler = new Handler(thread.getLooper());
        backgroundHandler.post(() -> {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = new GsonFactory();
            String appName = activity.getResources().getString(R.string.app_name);
            YouTube youtube = new YouTube.Builder(transport, jsonFactory, credential)
                    .setApplicationName(appName)
                    .build();

            // 30 retries one second apart give the encoder about 30 seconds, plus request time, to
            // start sending data before this fails.
            waitForStreamActive(youtube, stream, 30, activeSuccess -> {
                Log.d(TAG, "Stream active: " + activeSuccess);
                if (!activeSuccess) {
                    mainHandler.post(() -> completion.onStreamCreationComplete(null, null, "Could not find active stream"));
                } else {
                    try {
                        // Moving to testing first; the code only asks for the live transition
                        // after the broadcast has reached testing.
                        YouTube.LiveBroadcasts.Transition transition = youtube.liveBroadcasts().transition("testing", broadcast.getId(), "status");
                        transition.execute();

                        // Wait for the broadcast to complete the transition before
                        // transitioning to "live."
                        waitForBroadcastStatus(youtube, broadcast.getId(), "testing", 30, testingSuccess -> {
                            Log.d(TAG, "Broadcast testing: " + testingSuccess);
                            if (!testingSuccess) {
                                mainHandler.post(() -> completion.onStreamCreationComplete(null, null, "Could not switch stream to testing mode"));
                            } else {
                                try {
                                    // Second transition, issued only after the poll saw
                                    // lifeCycleStatus "testing".
                                    YouTube.LiveBroadcasts.Transition liveTransistion = youtube.liveBroadcasts().transition("live", broadcast.getId(), "status");
                                    liveTransistion.execute();

                                    waitForBroadcastStatus(youtube, broadcast.getId(), "live", 30, liveSuccess -> {

                                        Log.d(TAG, "Broadcast live: " + liveSuccess);
                                        if (!liveSuccess) {
                                            mainHandler.post(() -> completion.onStreamCreationComplete(null, null, "Could not switch stream to live mode"));
                                        } else {
                                            // Set before the viewer poll starts, because that poll
                                            // ends as soon as it finds isStreaming false.
                                            isStreaming = true;
                                            // Starts a one-second viewer poll on the background
                                            // thread that runs until stopLiveStream clears
                                            // isStreaming or a request throws.
                                            waitForBroadcastConcurrentViewer(youtube, broadcast.getId(), concurrentViewers -> listenerConcurrentViewers.onConcurrentViewersResult(concurrentViewers));
                                            // Success returns the broadcast and stream objects the
                                            // caller passed in, not freshly fetched copies.
                                            mainHandler.post(() -> completion.onStreamCreationComplete(broadcast, stream, null));
                                        }
                                    });
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    mainHandler.post(() -> completion.onStreamCreationComplete(null, null, e.getLocalizedMessage()));
                                }
                            }
                        });
                    } catch (IOException e) {
                        Log.e(TAG, e.getLocalizedMessage());
                        mainHandler.post(() -> completion.onStreamCreationComplete(null, null, e.getLocalizedMessage()));
                    }
                }
            });
        });
    }

    /**
     * Stops the live stream for the specified broadcastId on a background thread.
     *
     */
    public void stopLiveStream(
            @NonNull Activity activity,
            @NonNull String broadcastId,
            @NonNull GoogleAccountCredential credential,
            @NonNull WaitCompletion completion) {

        Log.d(TAG, "Stopping Live Stream...");

        // Cleared at once on the caller's thread, so the viewer poll's next tick reports 0 and
        // stops, even if the transition below fails.
        isStreaming = false;

        HandlerThread thread = new HandlerThread("YouTubeUploader_BackgroundThread");
        thread.start();
        backgroundHandler = new Handler(thread.getLooper());
        backgroundHandler.post(() -> {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = new GsonFactory();
            String appName = activity.getResources().getString(R.string.app_name);
            YouTube youtube = new YouTube.Builder(transport, jsonFactory, credential)
                    .setApplicationName(appName)
                    .build();

            try {
                // Asks the API to end the broadcast; the wait below confirms the change for up to
                // 30 one-second polls.
                YouTube.LiveBroadcasts.Transition transition = youtube.liveBroadcasts().transition("complete", broadcastId, "status");
                transition.execute();

                // Wait for the broadcast to complete the transition.
                waitForBroadcastStatus(youtube, broadcastId, "complete", 30, completeSuccess -> {
                    if (completeSuccess) {
                        Log.d(TAG, "Stopping Live Stream success.");
                        mainHandler.post(() -> completion.onWaitCompleted(true));
                    } else {
                        Log.w(TAG, "Stopping Live Stream failed.");
                        mainHandler.post(() -> completion.onWaitCompleted(false));
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                mainHandler.post(() -> completion.onWaitCompleted(false));
            }
        });
    }

    /**
     * Runs on the background thread started by upload, or again through authCompletion after the
     * user grants access; it blocks until the whole upload finishes or fails.
     */
    private void uploadInternal(
            @NonNull Activity activity,
            @NonNull GoogleAccountCredential credential,
            @NonNull Uri videoFileUri,
            @NonNull String videoTitle,
            @NonNull String videoDescription,
            @Nullable UploadCompletion completion) {

        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = new GsonFactory();
        String appName = activity.getResources().getString(R.string.app_name);
        YouTube youtube = new YouTube.Builder(transport, jsonFactory, credential)
                .setApplicationName(appName)
                .build();

        Log.d(TAG, "Uploading: " + videoFileUri.getEncodedPath());

        Video videoObjectDefiningMetadata = new Video();

        // Set the video to public
        VideoStatus status = new VideoStatus();
        // Uploads are always public; the Privacy enum is not used here.
        status.setPrivacyStatus(YOUTUBE_PRIVACY_STATUS_PUBLIC);
        videoObjectDefiningMetadata.setStatus(status);

        // We set a majority of the metadata with the VideoSnippet object.
        VideoSnippet snippet = new VideoSnippet();

        // Set title and description based on input parameters
        snippet.setTitle(videoTitle);
        snippet.setDescription(videoDescription);

        // Add the completed snippet object to the video resource.
        videoObjectDefiningMetadata.setSnippet(snippet);

        // This method reads the media file we want to upload and provides the data to our app through an InputStreamContent object.
        try {
            // Opening through the content resolver in read-only mode lets content URIs as well as
            // file URIs be read; the descriptor supplies both the stream and its length.
            AssetFileDescriptor videoFile = activity.getContentResolver().openAssetFileDescriptor(videoFileUri, "r");
            InputStream fileInputStream = videoFile.createInputStream();
            InputStreamContent mediaContent = new InputStreamContent(
                    "video/*",
                    fileInputStream
            );
            // The length lets getProgress() below report a percentage.
            mediaContent.setLength(videoFile.getLength());

            // Insert the video. The part argument tells the API which
            // properties of the video are set or returned. The
            // videoObjectDefiningMetadata object contains the snippet and
            // status values set above. The mediaContent object identifies
            // the video file that's being uploaded.
            YouTube.Videos.Insert videoInsert = youtube.videos().insert(
                    "snippet,statistics,status",
                    videoObjectDefiningMetadata,
                    mediaContent
            );

            // Get the uploader with callback after it's complete
            MediaHttpUploader uploader = videoInsert.getMediaHttpUploader();
            // Turning off direct upload makes the library use its resumable protocol, which
            // reports the initiation and in-progress states handled in the listener.
            uploader.setDirectUploadEnabled(false);
            MediaHttpUploaderProgressListener progressListener = progressUploader -> {
                switch (progressUploader.getUploadState()) {

                    case INITIATION_STARTED:
                        Log.d(TAG, "Initiation Started");
                        break;

                    case INITIATION_COMPLETE:
                        Log.d(TAG, "Initiation Completed");
                        break;

                    case MEDIA_IN_PROGRESS:
                        Log.d(TAG, "Upload in progress");
                        Log.d(TAG, "Upload percentage: " + progressUploader.getProgress());
                        break;

                    // Success is reported from inside the listener at MEDIA_COMPLETE, before
                    // execute returns, on the background thread.
                    case MEDIA_COMPLETE:
                        Log.d(TAG, "Upload Completed!");
                        if (completion != null) {
                            completion.onUploadCompleted(true, null);
                        }
                        break;

                    case NOT_STARTED:
                        Log.d(TAG, "Upload Not Started!");
                        break;
                }
            };
            uploader.setProgressListener(progressListener);

            // Execute the upload command and log the uploaded video's ID.
            Video returnedVideo = videoInsert.execute();
            Log.d(TAG, "Youtube upload details: ");
            Log.d(TAG, "  - Id: " + returnedVideo.getId());
            Log.d(TAG, "  - Title: " + returnedVideo.getSnippet().getTitle());
            Log.d(TAG, "  - Tags: " + returnedVideo.getSnippet().getTags());
            Log.d(TAG, "  - Privacy Status: " + returnedVideo.getStatus().getPrivacyStatus());
            Log.d(TAG, "  - Video Count: " + returnedVideo.getStatistics().getViewCount());
        } catch (GoogleJsonResponseException e) {
            Log.e(TAG, "GoogleJsonResponseException code: " + e.getDetails().getCode() + " : "
                    + e.getDetails().getMessage());
            e.printStackTrace();
            if (completion != null) completion.onUploadCompleted(false, e.getLocalizedMessage());
        } catch (UserRecoverableAuthIOException userRecoverableException) {
            Log.i(TAG, String.format("UserRecoverableAuthIOException: %s", userRecoverableException.getMessage()));

            Intent authIntent = userRecoverableException.getIntent();
            // The first auth failure queues a re-post of this method onto backgroundHandler and
            // opens the auth screen; onActivityResult then runs it once. If a retry is already
            // queued, the failure goes to the completion instead.
            if (authCompletion == null) {
                authCompletion = () -> backgroundHandler.post(() -> uploadInternal(activity, credential, videoFileUri, videoTitle, videoDescription, completion));
                mainHandler.post(() -> activity.startActivityForResult(authIntent, REQUEST_YOUTUBE_AUTHORIZATION));
            } else if (completion != null) {
                completion.onUploadCompleted(false, userRecoverableException.getLocalizedMessage());
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            e.printStackTrace();
            if (completion != null) completion.onUploadCompleted(false, e.getLocalizedMessage());
        } catch (Throwable t) {
            Log.e(TAG, "Throwable: " + t.getMessage());
            t.printStackTrace();
            if (completion != null) completion.onUploadCompleted(false, t.getLocalizedMessage());
        }
    }

    /**
     * True only for an HTTP 403 whose first listed error has reason "liveStreamingNotEnabled";
     * missing details, an empty error list or a null reason all give false, and later errors in
     * the list are not checked.
     */
    private boolean isUserNotEnabledForLiveStreamingError(GoogleJsonResponseException e) {
        return e.getStatusCode() == 403
                && e.getDetails() != null
                && e.getDetails().getErrors() != null
                && e.getDetails().getErrors().size() >= 1
                && e.getDetails().getErrors().get(0).getReason() != null
                && e.getDetails().getErrors().get(0).getReason().equals("liveStreamingNotEnabled");
    }

    /**
     * Same checks as the live-streaming test, but for HTTP 401 with the first reason
     * "youtubeSignupRequired".
     */
    private boolean isYoutubeSignupRequiredError(GoogleJsonResponseException e) {
        return e.getStatusCode() == 401
                && e.getDetails() != null
                && e.getDetails().getErrors() != null
                && e.getDetails().getErrors().size() >= 1
                && e.getDetails().getErrors().get(0).getReason() != null
                && e.getDetails().getErrors().get(0).getReason().equals("youtubeSignupRequired");
    }

    /**
     * Maps each enum constant to its API string; a null argument makes the switch throw
     * NullPointerException before any case is reached.
     */
    private String privacyString(Privacy privacy) {
        switch (privacy) {
            case PUBLIC:    return YOUTUBE_PRIVACY_STATUS_PUBLIC;
            case UNLISTED:  return YOUTUBE_PRIVACY_STATUS_UNLISTED;
            case PRIVATE:   return YOUTUBE_PRIVACY_STATUS_PRIVATE;
            default:        throw new IllegalArgumentException("Unknown privacy value");
        }
    }

    /**
     * Retrieves the liveStream for the given ID and checks the status until it is active.
     * Executes callback with `true` to the callback once it is active. Checks once per
     * second until the given retries are used up, then times out.
     */
    private void waitForStreamActive(
            @NonNull YouTube youtube,
            @NonNull LiveStream stream,
            int retriesLeft,
            @NonNull WaitCompletion completion) {

        // Counts down to zero: starting from 30, the stream is checked 30 times one second apart,
        // and the call with 0 reports false without making a request.
        if (retriesLeft <= 0) {
            completion.onWaitCompleted(false);
        } else {
            try {
                String state = getStreamStatus(youtube, stream.getId());
                // Any other state, including the "invalid" returned when no stream is found, leads
                // to another try after one second.
                if (state.equals("active")) {
                    Log.d(TAG, "Stream is receiving data");
                    completion.onWaitCompleted(true);
                } else {
                    Log.v(TAG, "Stream is not receiving any data yet");
                    // Rescheduling with postDelayed instead of sleeping keeps the handler thread
                    // free for other posted work between checks.
                    backgroundHandler.postDelayed(() -> waitForStreamActive(youtube, stream, retriesLeft - 1, completion), 1000L);
                }
            } catch (IOException e) {
                Log.e(TAG, e.getLocalizedMessage());
                backgroundHandler.postDelayed(() -> waitForStreamActive(youtube, stream, retriesLeft - 1, completion), 1000L);
            }
        }
    }

    /**
     * Pulls out the status of the provided broadcast and runs the completion with `true` when the broadcast
     * has the expected status (i.e. "live" or "testing"). Similar to `waitForStreamActive`, we check every
     * second until the given retries are used up before timing out.
     */
    private void waitForBroadcastStatus(
            @NonNull YouTube youtube,
            @NonNull String broadcastId,
            @NonNull String expectedStatus,
            int retriesLeft,
            @NonNull WaitCompletion completion) {

        // Same countdown as waitForStreamActive: with 30 retries the status is read at most 30
        // times, one second apart.
        if (retriesLeft <= 0) {
            completion.onWaitCompleted(false);
        } else {
            try {
                String status = getBroadcastStatus(youtube, broadcastId);
                // An exact string match against lifeCycleStatus; "invalid" from a missing
                // broadcast never matches the expected values "testing", "live" or "complete".
                if (status.equals(expectedStatus)) {
                    completion.onWaitCompleted(true);
                } else {
                    Log.v(TAG, "Broadcast is not " + expectedStatus + " yet");
                    backgroundHandler.postDelayed(() -> waitForBroadcastStatus(youtube, broadcastId, expectedStatus, retriesLeft - 1, completion), 1000L);
                }
            } catch (IOException e) {
                Log.e(TAG, e.getLocalizedMessage());
                backgroundHandler.postDelayed(() -> waitForBroadcastStatus(youtube, broadcastId, expectedStatus, retriesLeft - 1, completion), 1000L);
            }
        }
    }

    /**
     * Lists only the status part for the given stream id; an empty result gives "invalid" instead
     * of throwing, so callers keep polling.
     */
    @NonNull
    private String getStreamStatus(@NonNull YouTube youtube, @NonNull String streamId) throws IOException {
        YouTube.LiveStreams.List liveStreamsList = youtube.liveStreams().list("status");
        liveStreamsList.setId(streamId);
        LiveStreamListResponse response = liveStreamsList.execute();
        List<LiveStream> streams = response.getItems();

        if (streams.size() < 1) {
            Log.e(TAG, "Could not find live stream. Aborting...");
            return "invalid";
        } else {
            // There should only be one listed so we can pull out the first one we see
            LiveStream stream = streams.get(0);
            LiveStreamStatus stats = stream.getStatus();
            return stats.getStreamStatus();
        }
    }

    /**
     * Returns the broadcast's lifeCycleStatus, or "invalid" when the id matches no broadcast.
     */
    @NonNull
    private String getBroadcastStatus(@NonNull YouTube youtube, @NonNull String broadcastId) throws IOException {
        YouTube.LiveBroadcasts.List liveBroadcastsList = youtube.liveBroadcasts().list("status");
        liveBroadcastsList.setId(broadcastId);
        LiveBroadcastListResponse response = liveBroadcastsList.execute();
        List<LiveBroadcast> broadcasts = response.getItems();

        if (broadcasts.size() < 1) {
            Log.e(TAG, "Could not find live stream. Aborting...");
            return "invalid";
        } else {
            // There should only be one listed so we can pull out the first one we see
            LiveBroadcast broadcast = broadcasts.get(0);
            LiveBroadcastStatus stats = broadcast.getStatus();
            return stats.getLifeCycleStatus();
        }
    }

    /**
     * Reports the viewer count, then reschedules itself one second later while isStreaming stays
     * true; once isStreaming is false it reports 0 a single time and stops.
     */
    private void waitForBroadcastConcurrentViewer(
            @NonNull YouTube youtube,
            @NonNull String broadcastId,
            @NonNull ListenerConcurrentViewers completion) {

        if (!isStreaming) {
            completion.onConcurrentViewersResult(0);
        } else {
            try {
                BigInteger concurrentViewers = getBroadcastConcurrentViewers(youtube, broadcastId);
                long viewerCount;

                // A null count, as when the API omits the field, is reported as 0.
                if (concurrentViewers != null) {
                    viewerCount = concurrentViewers.longValue();
                } else {
                    viewerCount = 0;
                }

                completion.onConcurrentViewersResult(viewerCount);

                backgroundHandler.postDelayed(() -> waitForBroadcastConcurrentViewer(youtube, broadcastId, completion), 1000L);
            } catch (IOException e) {
                Log.e(TAG, e.getLocalizedMessage());
            }

        }
    }

    /**
     * Looks up the video that has the broadcast's id, asking only for liveStreamingDetails; an
     * empty result gives 0 viewers instead of throwing.
     */
    private BigInteger getBroadcastConcurrentViewers(@NonNull YouTube youtube, @NonNull String broadcastId) throws IOException {
        YouTube.Videos.List videosList = youtube.videos().list("liveStreamingDetails");
        videosList.setId(broadcastId);
        VideoListResponse response = videosList.execute();
        List<Video> videos = response.getItems();

        if (videos.size() < 1) {
            Log.e(TAG, "Could not find live stream. Aborting...");
            return BigInteger.valueOf(0);
        } else {
            // There should only be one listed so we can pull out the first one we see
            Video video = videos.get(0);
            VideoLiveStreamingDetails details = video.getLiveStreamingDetails();
            return details.getConcurrentViewers();
        }
    }

}
