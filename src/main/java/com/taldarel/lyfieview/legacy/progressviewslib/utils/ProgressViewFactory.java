/*
 * Builds a new progress view for a requested ShapeType, using the Context given at construction.
 * The view is returned as a ProgressShape, so ProgressView must be assignable to that interface.
 */
package com.taldarel.lyfieview.legacy.progressviewslib.utils;

import android.content.Context;

import com.taldarel.lyfieview.legacy.progressviewslib.ArcProgressBar;
import com.taldarel.lyfieview.legacy.progressviewslib.CircleProgressBar;
import com.taldarel.lyfieview.legacy.progressviewslib.CircleSegmentBar;
import com.taldarel.lyfieview.legacy.progressviewslib.LineProgressBar;
import com.taldarel.lyfieview.legacy.progressviewslib.ProgressView;

public class ProgressViewFactory {
	private Context context;
	
	public ProgressViewFactory(Context context) {
		this.context = context;
	}
	
	public ProgressShape getShape(ShapeType shapeType) {
		ProgressView progressView = null;
		if(shapeType != null) {
			if(shapeType.equals(ShapeType.ARC)) {
				progressView = new ArcProgressBar(context);
			}else if(shapeType.equals(ShapeType.CIRCLE)){
				progressView = new CircleProgressBar(context);
			}else if(shapeType.equals(ShapeType.SEGMENT_CIRCLE)){
				progressView = new CircleSegmentBar(context);
			}else if(shapeType.equals(ShapeType.LINE)){
				progressView = new LineProgressBar(context);
			}
		}
		// A null shapeType returns null, so callers must check the result. Each of the four
		// constants gets a fresh view on every call, and no instance is cached.
		return progressView;
	}
}
