/*
 * Four start points, each holding a fixed int that getValue returns, such as LEFT giving 180.
 */
package com.taldarel.lyfieview.legacy.progressviewslib.utils;

/**
 * ArcProgressBar specific
 */
public enum ProgressStartPoint {
	DEFAULT(-90), LEFT(180), RIGHT(0), BOTTOM(90);

	int value;

	private ProgressStartPoint(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
