package com.taldarel.lyfieview.legacy.progressviewslib;

import android.content.Context;
import android.graphics.Canvas;

/**
 * A filled disc with a pie slice, growing clockwise from the top, for the progress.
 */
public class CircleProgressBar extends ProgressView {

    public CircleProgressBar(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawOval(centredSquare(0), backgroundPaint);
        canvas.drawArc(centredSquare(0), -90, 360 * progress / 100, true, progressPaint);
    }
}
