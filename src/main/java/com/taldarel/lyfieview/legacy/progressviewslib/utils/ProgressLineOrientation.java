/*
 * Two orientations, each holding a fixed int code that getValue returns, such as VERTICAL giving
 * 1.
 */
package com.taldarel.lyfieview.legacy.progressviewslib.utils;

/**
 * LineProgressBar specific
 */
public enum ProgressLineOrientation {
	HORIZONTAL(0), VERTICAL(1);

	int value;

	private ProgressLineOrientation(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
