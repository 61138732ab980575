/*
 * The four shapes ProgressViewFactory can build, one view class each.
 */
package com.taldarel.lyfieview.legacy.progressviewslib.utils;

public enum ShapeType {
	CIRCLE, ARC, LINE, SEGMENT_CIRCLE
}
