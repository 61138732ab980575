/*
 * Lists the app's media from two folders under external storage, Movies/lyfieview and
 * DCIM/lyfieview. It merges them, sorts them newest first by last-modified time, and turns each
 * file into a SystemGalleryItem. Videos (mp4, avi) are looked up in MediaStore to get a content
 * URI and read their duration; images (jpg, png) get duration 0; any other file is dropped. The
 * whole scan runs on the calling thread and hands the list to the callback before getGalleryItems
 * returns.
 */
package com.taldarel.lyfieview.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class SystemGalleryScanner {
    private static final String TAG = SystemGalleryScanner.class.getSimpleName();

    public interface ScanCompletion {
        void onFinishScan(List<SystemGalleryItem> mediaItems);
    }

    public void getGalleryItems(@NonNull final Context context, @NonNull final ScanCompletion completion) {

        List<SystemGalleryItem> mediaItems = new ArrayList<>();
        // Both folder paths are fixed; a missing folder or a null listing adds no files.
        File albumFolder = new File(Environment.getExternalStorageDirectory()+"/"+ Environment.DIRECTORY_MOVIES, "lyfieview");
        File albumFolder_cam = new File(Environment.getExternalStorageDirectory()+"/"+ Environment.DIRECTORY_DCIM, "lyfieview");

        File[] videoList = null;
        File[] imageList = null;
        int videoNum = 0;
        int imageNum = 0;
        if (albumFolder.exists()) {
            videoList = albumFolder.listFiles();
            if (videoList != null) {
                videoNum = videoNum + videoList.length;
            }
        } else {
            videoNum = 0;
        }

        if (albumFolder_cam.exists()) {
            imageList = albumFolder_cam.listFiles();
            if (imageList != null) {
                imageNum = imageNum + imageList.length;
            }
        } else {
            imageNum = 0;
        }

        // Sized to the total, so videos fill the front and images follow; the sort below then
        // interleaves them.
        File[] mediaList = new File[videoNum + imageNum] ;

        int counter = 0 ;
        if (videoNum >= 0  && videoList != null) {
            for(int i=0;i<videoNum;i++) {
                mediaList[counter] = videoList[i] ;
                counter++ ;
            }
        }

        if (imageNum >= 0  && imageList != null) {
            for(int i=0;i<imageNum;i++) {
                mediaList[counter] = imageList[i] ;
                counter++ ;
            }
        }

        // Sort mediaList by date of last modification...
        Comparator mSortingComparator = LastModifiedFileComparator.LASTMODIFIED_REVERSE;
        // LASTMODIFIED_REVERSE puts the most recently modified file first; an empty array stays
        // empty.
        Arrays.sort(mediaList, mSortingComparator);

        if (mediaList != null && mediaList.length > 0) {
            for(int i=0;i<mediaList.length;i++) {
                SystemGalleryItem mediaItem = SystemGalleryScanner.systemGalleryItemForFile(context, mediaList[i]);
                if (mediaItem != null) {
                    mediaItems.add(mediaItem);
                }
            }
        }

        // Called once per scan, with an empty list when no file qualified.
        completion.onFinishScan(mediaItems);
    }


    // Factory method for file item...
    @Nullable
    public static SystemGalleryItem systemGalleryItemForFile(@NonNull Context context, final File file) {
        SystemGalleryItem item = null;

        // Matching is case-sensitive, so a file ending in .JPG or .MP4 yields null.
        final String ext = getFileExt(file.getAbsolutePath());

        if (ext.equals("mp4") || ext.equals("avi")) { // video files...
            final Uri require_uri = getVideoContentUri(context, file);
            // A video with no MediaStore row gets no URI and is dropped instead of being listed
            // without a duration.
            if (require_uri != null) {
                final long durationMs = getDuration(context, require_uri);
                // Duration rounded to whole seconds, kept in milliseconds
                long roundedDurationMs = Math.round((float)durationMs / 1000) * 1000 ;
                // Example: 1499 ms gives 1000 and 1500 gives 2000; a failed read gives 0.
                item = new SystemGalleryItem(file, SystemGalleryItem.MediaType.VIDEO, roundedDurationMs);
            }
        }


        if (ext.equals("jpg") || ext.equals("png")) {
            item = new SystemGalleryItem(file, SystemGalleryItem.MediaType.IMAGE, 0);
        }


        return item;
    }


    @NonNull
    private static String getFileExt(final @NonNull String file) {
        // For /a/b.c.mp4 this returns mp4. With no dot, lastIndexOf gives -1 and the whole path
        // comes back, which matches no extension.
        return file.substring(file.lastIndexOf(".") + 1, file.length());
    }


    @Nullable
    private static Uri getVideoContentUri(@NonNull Context ctx, @NonNull File videoFile) {
        Uri uri = null;

        final String filePath = videoFile.getAbsolutePath();
        int videoId = SystemGalleryScanner.getVideoIdFromFilePath(filePath, ctx.getContentResolver());
        // Only a positive id builds a URI; -1 from a failed lookup and 0 both give null.
        if ((videoId >= 0) && (videoId > 0)){
            try {
                uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        Integer.toString(videoId));
            } catch (Exception e) {
                // ignored, no content uri for this file
            }
        }

        return uri;
    }

    private static int getVideoIdFromFilePath(String filePath, ContentResolver contentResolver) {
        int videoId = -1;

        Cursor cursor = null;
        Uri videosUri = MediaStore.Video.Media.getContentUri("external");
        String[] projection = { MediaStore.Video.Media._ID };


        try{
            // The path is compared with LIKE, and only the first matching row's _ID is read.
            cursor = contentResolver.query(videosUri, projection, MediaStore.Video.Media.DATA
                            + " LIKE ?", new String[] { filePath}, null
                    );
            // With no match, moveToFirst fails and getInt throws, so the catch leaves videoId at
            // -1.
            cursor.moveToFirst();

            int vIdx = cursor.getColumnIndex(projection[0]);
            videoId = cursor.getInt(vIdx);

        } catch (Exception e) {
            Log.e(TAG, "getVideoIdFromFilePath Exception:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return videoId;
    }

    private static long getDuration(Context context, Uri trimVideoUri) {
        long duration = 0;

        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(context, trimVideoUri);
            // METADATA_KEY_DURATION is a millisecond string; a null or non-numeric value throws
            // and duration stays 0.
            duration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            Log.e(TAG, "getDuration Exception:" + e.toString());
        } finally {
            if(mediaMetadataRetriever != null) {
                try {
                    // Runs whether or not reading succeeded; a failure here is only logged.
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    Log.e(TAG, "getDuration release Exception:" + e.toString());
                }
            }
        }
        return duration;
    }
}
