package com.taldarel.lyfieview.legacy.progressviewslib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.taldarel.lyfieview.legacy.progressviewslib.utils.ProgressStartPoint;

/**
 * A ring whose arc grows clockwise from the start point as the progress rises.
 */
public class ArcProgressBar extends ProgressView {

    private ProgressStartPoint startPoint = ProgressStartPoint.DEFAULT;

    public ArcProgressBar(Context context) {
        super(context);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
    }

    public void setStartPoint(ProgressStartPoint startPoint) {
        this.startPoint = startPoint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke so the ring is not clipped at the view's edges.
        canvas.drawArc(centredSquare(strokeWidth / 2), 0, 360, false, backgroundPaint);
        canvas.drawArc(centredSquare(strokeWidth / 2), startPoint.getValue(), 360 * progress / 100, false, progressPaint);
    }
}
