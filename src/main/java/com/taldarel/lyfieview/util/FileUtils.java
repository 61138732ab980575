package com.taldarel.lyfieview.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * The text after the last dot of the name, without the dot ("mp4"), or "" when there is none.
     */
    @NonNull
    public static String getFileExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static byte[] readFile(String path) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToByteArray(new File(path));
    }

    /**
     * Free space of the external storage in GiB (bytes / 1024^3).
     */
    public static float getExtAvailableSpaceGB() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes() / 1024.0f / 1024.0f / 1024.0f;
    }

    /**
     * The MediaStore video id of the file, or -1 when it is not in the MediaStore.
     */
    public static int getVideoIdFromFilePath(String filePath, ContentResolver contentResolver) {
        Uri videosUri = MediaStore.Video.Media.getContentUri("external");
        return getIdFromFilePath(videosUri, filePath, contentResolver);
    }

    /**
     * The DATA column (file path) of the item behind the content Uri, or null.
     */
    @Nullable
    public static String getFilePathFromContentUri(Uri contentUri, ContentResolver contentResolver) {
        String filePath = null;
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(contentUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                filePath = cursor.getString(cursor.getColumnIndex(projection[0]));
            }
        } catch (Exception e) {
            Log.e(TAG, "getFilePathFromContentUri Exception:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * The content Uri of the file's MediaStore image, or null when it is not in the MediaStore.
     */
    @Nullable
    public static Uri getImageUri(String filePath, ContentResolver contentResolver) {
        Uri imagesUri = MediaStore.Images.Media.getContentUri("external");
        int imageId = getIdFromFilePath(imagesUri, filePath, contentResolver);
        return imageId != -1 ? Uri.withAppendedPath(imagesUri, Integer.toString(imageId)) : null;
    }

    private static int getIdFromFilePath(Uri tableUri, String filePath, ContentResolver contentResolver) {
        int id = -1;
        String[] projection = {MediaStore.MediaColumns._ID};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(tableUri, projection, MediaStore.MediaColumns.DATA + " LIKE ?",
                    new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex(projection[0]));
            }
        } catch (Exception e) {
            Log.e(TAG, "getIdFromFilePath Exception:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }
}
