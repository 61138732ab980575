/*
 * Helpers for a gallery of SystemGalleryItem entries: opening one item in the spherical player,
 * reading and setting selection flags, formatting a file date, and sending the selected files to
 * one installed app. Sharing turns each selected file into a FileProvider content URI and picks a
 * MIME type from the selection's media kinds. It then looks for a matching activity and launches
 * that activity directly instead of showing a chooser.
 */
package com.taldarel.lyfieview.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.taldarel.lyfieview.legacy.usbcamera.SphericalPlayerActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GalleryUtils {
	/**
	 * The player reads a bundle stored under the extra "bundle_video", with the path under "path"
	 * and the media kind under "type". Every item that is not a video is sent as a photo.
	 */
	public static void openSystemGalleryItem(@NonNull Activity activity, @NonNull SystemGalleryItem item) {
		String videoPath = item.getFile().toString();

		Intent intent = new Intent();
		intent.setClass(activity, SphericalPlayerActivity.class);
		Bundle bundle_video = new Bundle();
		bundle_video.putString("path", videoPath);
		if (item.getType() == SystemGalleryItem.MediaType.VIDEO) {
			bundle_video.putInt("type", SphericalPlayerActivity.MEDIA_VIDEO);
		} else {
			bundle_video.putInt("type", SphericalPlayerActivity.MEDIA_PHOTO);
		}
		intent.putExtra("bundle_video", bundle_video);
		activity.startActivity(intent);
	}

	//region system gallery utils
	public static boolean isSelectedItemByMediaType(@NonNull List<SystemGalleryItem> galleryItems,
	                                                SystemGalleryItem.MediaType mType) {
		// Returns true when no selected item has the other kind. With IMAGE it fails on any
		// selected video; with any other value, null included, it fails on any selected image. An
		// empty selection gives true, and two images plus one video checked with IMAGE give false.
		List<SystemGalleryItem> selectedItems = getSelectedItems(galleryItems);
		if (mType == SystemGalleryItem.MediaType.IMAGE) {
			for (SystemGalleryItem item : selectedItems) {
				if (item.getType() == SystemGalleryItem.MediaType.VIDEO) {
					return false;
				}
			}
		} else {
			for (SystemGalleryItem item : selectedItems) {
				if (item.getType() == SystemGalleryItem.MediaType.IMAGE) {
					return false;
				}
			}
		}
		return true;
	}

	public static List<SystemGalleryItem> getSelectedItems(@NonNull List<SystemGalleryItem> galleryItems) {
		List<SystemGalleryItem> selectedItems = new ArrayList<>();
		for (SystemGalleryItem item : galleryItems) {
			if (item.isSelected()) {
				selectedItems.add(item);
			}
		}
		return selectedItems;
	}

	public static boolean hasSelectedItem(@NonNull List<SystemGalleryItem> galleryItems) {
		for (SystemGalleryItem item : galleryItems) {
			if (item.isSelected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the last-modified time, which File reports as 0 for a missing file. The pattern gives
	 * the month name followed by a two-digit day, such as March, 05.
	 */
	public static String getCreatedDate(@NonNull File mediaFile) {
		long timeInMilliseconds = mediaFile.lastModified();
		Date date = new Date(timeInMilliseconds);
		DateFormat dateFormat = new SimpleDateFormat("MMMM, dd", Locale.getDefault());
		return dateFormat.format(date);
	}

	public static int getSelectedItemsCount(@NonNull List<SystemGalleryItem> galleryItems) {
		int count = 0;
		for (SystemGalleryItem item : galleryItems) {
			if (item.isSelected()) {
				count++;
			}
		}

		return count;
	}

	public static void selectAllItems(@NonNull List<SystemGalleryItem> galleryItems, boolean isSelectAll) {
		for (SystemGalleryItem item : galleryItems) {
			item.setSelected(isSelectAll);
		}
	}
	//endregion

	public static boolean shareFilesViaFacebook(@NonNull Context context, @NonNull List<SystemGalleryItem> selectedItems) {
		ArrayList<Uri> listUri = getListUri(context, selectedItems);
		// Any selected video makes it a video share.
		String type = isSelectedItemByMediaType(selectedItems, SystemGalleryItem.MediaType.IMAGE) ? "image/*" : "video/*";
		return shareTo(context, "facebook.katana", type, listUri);
	}

	public static boolean shareFilesViaYoutube(@NonNull Context context, @NonNull List<SystemGalleryItem> selectedItems) {
		ArrayList<Uri> listUri = getListUri(context, selectedItems);
		return shareTo(context, "google.android.youtube", "video/*", listUri);
	}

	/**
	 * Items not flagged as selected are skipped even when they are passed in. The authority is the
	 * package name plus ".provider", which has to match the provider the app declares.
	 */
	private static ArrayList<Uri> getListUri(Context context, @NonNull List<SystemGalleryItem> selectedItems) {
		ArrayList<Uri> listUri = new ArrayList<>();
		for (SystemGalleryItem item : selectedItems) {
			if (item.isSelected()) {
				Uri uri = FileProvider.getUriForFile(context,
						context.getApplicationContext().getPackageName() + ".provider", item.getFile());
				listUri.add(uri);
			}
		}
		return listUri;
	}

	private static boolean shareTo(Context context, String shareAppName, String intentShareType, ArrayList<Uri> listUri) {
		// All URIs travel in one ArrayList extra, and the type also limits which activities the
		// query below returns.
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
		share.setType(intentShareType);
		share.putExtra(Intent.EXTRA_STREAM, listUri);

		PackageManager pm = context.getPackageManager();
		// Here it’ll list down all the available apps for sharing
		List<ResolveInfo> resInfos = pm.queryIntentActivities(share, 0);
		for(ResolveInfo resInfo : resInfos){
			Log.d("GalleryUtils", "ResolveInfo: " + resInfo.activityInfo.packageName);
			// Pick the first app whose package name contains shareAppName
			if(resInfo.activityInfo.packageName.contains(shareAppName)){
				ActivityInfo activityInfo = resInfo.activityInfo;
				// Package matching is a substring test, so a fragment matches the full package
				// name; setting the explicit component bypasses the chooser.
				ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
				share.setComponent(name);

				share.addCategory(Intent.CATEGORY_LAUNCHER);
				// NEW_TASK lets a non-Activity context start the share, and the read grant lets
				// the target app open the content URIs.
				share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(share);
				return true;
			}
		}
		return false;
	}
}
