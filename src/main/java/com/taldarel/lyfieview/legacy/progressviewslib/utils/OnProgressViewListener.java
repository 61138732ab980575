package com.taldarel.lyfieview.legacy.progressviewslib.utils;

/**
 * Universal interface for all the views
 */
public interface OnProgressViewListener {
	/**
	 * Progress arrives as a float; nothing here fixes its range.
	 */
	public void onProgressUpdate(float percent);
	public void onFinish();
}
