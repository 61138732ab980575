/*
 * Stand-in for YouTubeIntents of the YouTube Android Player API (a jar no registry serves): a
 * small replacement that asks the PackageManager about the YouTube app and builds the intent that
 * hands a video to it for upload.
 */
package com.google.android.youtube.player;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class YouTubeIntents {

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private YouTubeIntents() {
    }

    /** The versionName of the installed YouTube app, or null when it is not installed. */
    public static String getInstalledYouTubeVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Whether an installed YouTube app takes the upload intent. */
    public static boolean canResolveUploadIntent(Context context) {
        return !context.getPackageManager().queryIntentActivities(uploadIntent(), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * An intent that opens the YouTube app's upload screen for the video.
     *
     * @param videoUri a content:// Uri of the video, e.g. a MediaStore row
     * @throws IllegalArgumentException when videoUri is null or not a content Uri
     */
    public static Intent createUploadIntent(Context context, Uri videoUri) {
        if (videoUri == null || !ContentResolver.SCHEME_CONTENT.equals(videoUri.getScheme())) {
            throw new IllegalArgumentException("videoUri must be a content:// Uri");
        }
        return uploadIntent().putExtra(Intent.EXTRA_STREAM, videoUri);
    }

    private static Intent uploadIntent() {
        return new Intent(Intent.ACTION_SEND).setType("video/*").setPackage(YOUTUBE_PACKAGE);
    }
}
