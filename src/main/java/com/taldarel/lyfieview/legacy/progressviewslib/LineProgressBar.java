/*
 * Draws a fill bar over a full-size track, sized from the inherited progress percent.
 * setOrientation stores the direction and redraws.
 */
package com.taldarel.lyfieview.legacy.progressviewslib;

import android.content.Context;
import android.graphics.Canvas;

import com.taldarel.lyfieview.legacy.progressviewslib.utils.ProgressLineOrientation;

/**
 * A bar that fills from left to right, or from the bottom up when VERTICAL.
 */
public class LineProgressBar extends ProgressView {

    private ProgressLineOrientation orientation = ProgressLineOrientation.HORIZONTAL;

    public LineProgressBar(Context context) {
        super(context);
    }

    public void setOrientation(ProgressLineOrientation orientation) {
        this.orientation = orientation;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        if (orientation == ProgressLineOrientation.VERTICAL) {
            // The fill's top is the height less progress percent of it. At height 200 and progress
            // 25 it spans y 150 to 200, so it grows up from the bottom edge.
            canvas.drawRect(0, height - height * progress / 100, width, height, progressPaint);
        } else {
            canvas.drawRect(0, 0, width * progress / 100, height, progressPaint);
        }
    }
}
