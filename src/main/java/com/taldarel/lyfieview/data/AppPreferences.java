package com.taldarel.lyfieview.data;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taldarel.lyfieview.ui.screens.RecorderActivity;

import java.io.File;
import java.util.Date;

public class AppPreferences {
	private static final String PREFERENCES_KEY_CUSTOM_CAMERA_LOADING_PICTURE = "customCameraLoadingPicture";

	public static final int DEFAULT_CAMERA_FPS = 30;

	/**
	 * Both timeouts and the fps are kept in memory only, not in SharedPreferences. They revert to
	 * defaults whenever a new instance is created.
	 */
	private long mCameraInitTimeOut;
	private long cameraPersistentTimeOut;
	private final SharedPreferences sharedPreferences;

	public AppPreferences(@NonNull SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
	}

	/** Key for the epoch time (ms) that the user has last connected the camera */
	private static final String PREFERENCES_KEY_LAST_CAMERA_CONNECTION_TIME = "lastCameraConnectionTime";

	/** Key for storing whether the authentication and login screens should be skipped */
	private static final String PREFERENCES_KEY_IS_SKIP_LOGIN_SCREEN = "isSkipLoginScreen";

	/** Key for storing whether the facebook dialog after recording ended should be hidden */
	private static final String PREFERENCES_KEY_IS_FACEBOOK_DIALOG_AFTER_RECORD_HIDDEN = "isFacebookDialogAfterRecordHidden";

	/** Key for the account name of the current YouTube Account */
	private static final String PREFERENCES_KEY_YOUTUBE_ACCOUNT_NAME = "youTubeAccountName";

	/** Key for the viewfinder type
	 * (just a value of {@link RecorderActivity.ViewfinderType}) **/
	private static final String PREFERENCES_KEY_VIEWFINDER_TYPE = "viewfinderType";

	/** Key for whether the watermark should be shown **/
	private static final String PREFERENCES_KEY_SHOW_WATERMARK = "showWatermark";

	/** Camera capture rate in frames per second */
	private int mFps = DEFAULT_CAMERA_FPS;
	/**
	 * Set the camera initialization timeout
	 * @param time timeout in milliseconds
	 */
	public void setCameraInitTimeOut(long time) {
		mCameraInitTimeOut = time;
	}

	/**
	 * Get the setting time. If time <=0, return the default:8 seconds
	 * @return time
	 */
	public long getCameraInitTimeOut() {
		// A stored value of zero or less falls back to 8000 ms (8 s). The default therefore
		// applies until a positive value is set.
		return mCameraInitTimeOut > 0 ? mCameraInitTimeOut : 8000L;
	}

	/**
	 * Set the camera persistent parameters timeout
	 * @param time timeout in milliseconds
	 */
	public void setCameraPersistentTimeOut(long time) {
		cameraPersistentTimeOut = time;
	}

	/**
	 * Get current setting the time. If time <=0, return the default:1 minute
	 * @return camera setting timeout
	 */
	public long getCameraPersistentTimeOut() {
		// A stored value of zero or less falls back to 60000 ms (1 minute).
		return cameraPersistentTimeOut > 0 ? cameraPersistentTimeOut : 60000L;
	}

	public void setLastCameraConnectionTime(@Nullable Date date) {
		// A null date is stored as 0. Reading it back gives the epoch Date rather than null, so
		// "never connected" cannot be told apart from a real 0 timestamp.
		final long time = date != null ? date.getTime() : 0L;
		// apply() updates the in-memory preferences at once and writes to disk asynchronously.
		// Later reads in this process see the new value.
		sharedPreferences.edit().putLong(PREFERENCES_KEY_LAST_CAMERA_CONNECTION_TIME, time).apply();
	}

	@NonNull
	public Date lastCameraConnectionTime() {
		final long time = sharedPreferences.getLong(PREFERENCES_KEY_LAST_CAMERA_CONNECTION_TIME, 0L);
		// This never returns null. A missing key yields new Date(0).
		return new Date(time);
	}

	public void setSkipLoginScreen(boolean skipLoginScreen) {
		sharedPreferences.edit().putBoolean(PREFERENCES_KEY_IS_SKIP_LOGIN_SCREEN, skipLoginScreen).apply();
	}

	public boolean isSkipLoginScreen() {
		return sharedPreferences.getBoolean(PREFERENCES_KEY_IS_SKIP_LOGIN_SCREEN, false);
	}

	public void setHideFacebookDialogAfterRecord(boolean shouldHide) {
		sharedPreferences.edit().putBoolean(PREFERENCES_KEY_IS_FACEBOOK_DIALOG_AFTER_RECORD_HIDDEN, shouldHide).apply();
	}

	public boolean shouldHideFacebookDialogAfterRecord() {
		return sharedPreferences.getBoolean(PREFERENCES_KEY_IS_FACEBOOK_DIALOG_AFTER_RECORD_HIDDEN, false);
	}

	public void setYouTubeAccountName(@Nullable String accountName) {
		sharedPreferences.edit().putString(PREFERENCES_KEY_YOUTUBE_ACCOUNT_NAME, accountName).apply();
	}

	public String getYouTubeAccountName() {
		return sharedPreferences.getString(PREFERENCES_KEY_YOUTUBE_ACCOUNT_NAME, null);
	}

	public void setViewfinderType(RecorderActivity.ViewfinderType viewfinderType) {
		sharedPreferences.edit().putInt(PREFERENCES_KEY_VIEWFINDER_TYPE, viewfinderType.getValue()).apply();
	}

	public RecorderActivity.ViewfinderType getViewfinderType() {
		// If no viewfinder type has been saved yet, STANDARD_360 is used.
		int type = sharedPreferences.getInt(PREFERENCES_KEY_VIEWFINDER_TYPE, RecorderActivity.ViewfinderType.STANDARD_360.getValue());
		return RecorderActivity.ViewfinderType.valueOf(type);
	}

	public void setShowWatermark(boolean showWatermark) {
		sharedPreferences.edit().putBoolean(PREFERENCES_KEY_SHOW_WATERMARK, showWatermark).apply();
	}

	public boolean showWatermark() {
		return sharedPreferences.getBoolean(PREFERENCES_KEY_SHOW_WATERMARK, false);
	}

	public void setCameraFps(int fps) {
		mFps = fps;
	}

	public int getCameraFps() {
		return mFps;
	}

	public void setCustomCameraLoadingPicture(@Nullable File file) {
		String path = null;
		if (null != file) {
			path = file.getAbsolutePath();
		}
		// Storing a null path removes the key, so the getter then returns null.
		sharedPreferences.edit().putString(PREFERENCES_KEY_CUSTOM_CAMERA_LOADING_PICTURE, path).apply();
	}

	@Nullable
	public File getCustomCameraLoadingPicture() {
		String path = sharedPreferences.getString(PREFERENCES_KEY_CUSTOM_CAMERA_LOADING_PICTURE, null);
		return null != path ? new File(path) : null;
	}
}
