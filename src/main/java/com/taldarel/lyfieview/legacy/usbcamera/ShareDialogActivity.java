/*
 * Lets the user pick a local video and share it. onCreate immediately opens a video picker under
 * SHARE_VIDEO, and its result is offered to other apps through an ACTION_SEND chooser. The YouTube
 * icon opens a second picker under SELECT_VIDEO_REQUEST. That result is resolved to a file path,
 * then to a MediaStore video id, and passed to the YouTube upload intent. Every result, including
 * a cancelled pick, sets the static mExited flag, so the onResume that follows finishes the
 * activity. The cancel icon finishes it directly.
 */
package com.taldarel.lyfieview.legacy.usbcamera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.taldarel.lyfieview.R;
import com.google.android.youtube.player.YouTubeIntents;

import java.io.File;
import java.util.List;

public final class ShareDialogActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ShareDialogActivity";

    /**
     * The two request codes tell onActivityResult which picker flow a result belongs to.
     */
    private static final int SELECT_VIDEO_REQUEST = 1000;
    private static final int SHARE_VIDEO = 1001;
    private static final boolean DEBUG = true;
    /**
     * Same key as Intent.EXTRA_LOCAL_ONLY; it asks the picker to offer only items already on the
     * device.
     */
    private static final String EXTRA_LOCAL_ONLY = "android.intent.extra.LOCAL_ONLY";

    /**
     * Static, so the value outlives any single instance; onCreate resets it after launching the
     * picker.
     */
    private static boolean mExited = false;

    private ImageView mYoutubeIcon;
    private ImageView mCancelIcon;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share);

        mYoutubeIcon = (ImageView) findViewById(R.id.youtube_icon);
        mYoutubeIcon.setOnClickListener(this);

        mCancelIcon = (ImageView) findViewById(R.id.cancel_icon);
        mCancelIcon.setOnClickListener(this);


        Intent intentSelectVideo = new Intent(Intent.ACTION_PICK, null).setType("video/*");
        intentSelectVideo.putExtra(EXTRA_LOCAL_ONLY, true);
        if( DEBUG) Log.v(TAG, "Select Video");
        startActivityForResult(intentSelectVideo, SHARE_VIDEO);

        // Reset after launching the picker, so a flag left by an earlier instance's result cannot
        // finish this new instance on its first onResume.
        mExited = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if( DEBUG) Log.v(TAG, "onResume:");
        // onActivityResult runs before onResume when a picker returns, so any picker result makes
        // this resume finish the activity.
        if(mExited) {
            if( DEBUG) Log.v(TAG, "exit:");
            this.finish();
        }
    }

    @Override
    public void onPause() {
        if( DEBUG) Log.v(TAG, "onPause:");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if( DEBUG) Log.v(TAG, "onDestroy:");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_icon:
                this.finish();
                break;

            case R.id.youtube_icon:
                // getInstalledYouTubeVersionName returns null when the YouTube app is not
                // installed, which selects the toast-only branch.
                String version = YouTubeIntents.getInstalledYouTubeVersionName(this);
                if (version != null) {
                    // The installed version name is inserted into the youtube_currently_installed
                    // string resource as its format argument.
                    String youtube_message = String.format(getString(R.string.youtube_currently_installed), version);
                    Toast.makeText(this, youtube_message, Toast.LENGTH_SHORT).show();

                    Intent intent_youtube = new Intent(Intent.ACTION_PICK, null).setType("video/*");
                    intent_youtube.putExtra(EXTRA_LOCAL_ONLY, true);
                    startActivityForResult(intent_youtube, SELECT_VIDEO_REQUEST);

                } else {
                    Toast.makeText(this, getString(R.string.youtube_not_installed), Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        // Results that are not RESULT_OK skip both cases, yet still reach the mExited assignment
        // below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_VIDEO_REQUEST:
                    if( DEBUG) Log.v(TAG, "youtube SELECT_VIDEO_REQUEST:");
                    Uri return_uri = returnedIntent.getData();
                    if( DEBUG) Log.v(TAG, "return_uri:" + return_uri);
                    String filePath = getFilePathFromContentUri(return_uri, getContentResolver());
                    if( DEBUG) Log.v(TAG, "filePath:" + filePath);
                    // A null path from a failed lookup gives a null file, which falls through to
                    // the "cannot find" log.
                    File file = filePath != null ? new File(filePath) : null;
                    if(file != null && file.exists()) {
                        if( DEBUG) Log.v(TAG, "media file exists" + filePath);
                        int video_id = -1;
                        // The id stays -1 when the lookup fails, so the Uri then ends in "-1"; a
                        // found id of 42 gives the external video content Uri with "/42" appended.
                        video_id = getVideoIdFromFilePath(filePath, getContentResolver());
                        Uri require_uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Integer.toString(video_id));
                        if( DEBUG) Log.v(TAG, "require_uri:" + require_uri);
                        // youtube
                        try {
                            // Any failure while building or starting the upload intent is caught
                            // and only logged.
                            Intent intent = YouTubeIntents.createUploadIntent(this, require_uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.e(TAG, "SELECT_VIDEO_REQUEST Exception:"+e.toString());
                        }
                    }
                    else {
                        if( DEBUG) Log.v(TAG, "cannot find media file with uri:" + return_uri);
                    }
                    break;

                case SHARE_VIDEO:
                    // The variables declared in the previous case are in scope here because the
                    // switch body is one block, so they are reassigned; here filePath is only
                    // logged.
                    return_uri = returnedIntent.getData();
                    if( DEBUG) Log.v(TAG, "return_uri:" + return_uri);
                    filePath = getFilePathFromContentUri(return_uri, getContentResolver());
                    if( DEBUG) Log.v(TAG, "filePath:" + filePath);

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("video/*");
                    // The picked content Uri goes in EXTRA_STREAM, not in the intent data, so the
                    // getData log below prints null.
                    sendIntent.putExtra(Intent.EXTRA_STREAM, return_uri);

                    if( DEBUG) Log.v(TAG, "sendIntent.getData:"+sendIntent.getData());

                    final PackageManager pm = getPackageManager();

                    // The list of matching apps is used only to log their package names.
                    final List<ResolveInfo> pkgAppsList =
                            pm.queryIntentActivities(sendIntent, 0);
                    if( DEBUG) Log.v(TAG, "Queried Intent PackageName");
                    for (ResolveInfo resolveInfo : pkgAppsList) {
                        final ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
                        if( DEBUG) Log.v(TAG, "    " + applicationInfo.packageName);
                    }

                    Intent chooser = Intent.createChooser(sendIntent, "Share video via");
                    // Verify the intent will resolve to at least one activity
                    if (sendIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(chooser);
                    }
                    break;
            }
        }
        if( DEBUG) Log.v(TAG, "onActivityResult end");
        mExited = true;
        super.onActivityResult(requestCode, resultCode, returnedIntent);
    }

    /**
     * Reads the DATA column of the given content Uri. Any failure, such as a failed query, an
     * empty result or a missing column, is caught and logged, and null is returned.
     */
    public String getFilePathFromContentUri(Uri selectedVideoUri, ContentResolver contentResolver) {
        String filePath = null;
        if( DEBUG) Log.v(TAG, "getFilePathFromContentUri");
        String[] filePathColumn = {MediaStore.Video.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filePath = cursor.getString(columnIndex);
        } catch (Exception e) {
            Log.e(TAG, "getFilePathFromContentUri Exception:"+e.toString());
        } finally {
            // 使用完後要記得把Cursor關閉!
            if (cursor != null) {
                cursor.close();
            }
        }

        return filePath;
    }

    /**
     * Finds the MediaStore _ID whose DATA column matches filePath. It returns -1 when no row
     * matches or the query fails.
     */
    private int getVideoIdFromFilePath(String filePath, ContentResolver contentResolver) {
        int videoId = -1;
        Cursor cursor = null;
        // The "external" volume Uri is the same collection as EXTERNAL_CONTENT_URI, which the
        // caller appends the id to.
        Uri videosUri = MediaStore.Video.Media.getContentUri("external");
        if( DEBUG) Log.d(TAG, "videosUri = " + videosUri.toString());

        String[] projection = {MediaStore.Video.VideoColumns._ID};
        try {
            // The path is matched with LIKE and no wildcards are added, so it has to match the
            // whole DATA value, though any % or _ inside the path acts as a wildcard.
            cursor = contentResolver.query(videosUri, projection,
                    MediaStore.Video.VideoColumns.DATA + " LIKE ?",
                    new String[]{filePath}, null);

            // With no matching row, getInt below throws, the exception is caught, and videoId
            // keeps -1.
            cursor.moveToFirst();

            int vidsColumnIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
            videoId = cursor.getInt(vidsColumnIndex);
        } catch (Exception e) {
            Log.e(TAG, "getVideoIdFromFilePath Exception:"+e.toString());
        } finally {
            // 使用完後要記得把Cursor關閉!
            if (cursor != null) {
                cursor.close();
            }
        }

        if( DEBUG) Log.d(TAG, "Video ID is "+videoId);

        return videoId;
    }
}
