package com.taldarel.lyfieview.legacy.progressviewslib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A ring of separate segments, filled one by one clockwise from the top as the progress rises.
 */
public class CircleSegmentBar extends ProgressView {

    private static final int SEGMENTS = 12;
    /** Degrees left empty between two segments. */
    private static final float GAP = 6;

    public CircleSegmentBar(Context context) {
        super(context);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float segmentAngle = 360f / SEGMENTS;
        // A segment counts as filled once the progress has fully covered it.
        int filled = (int) (SEGMENTS * progress / 100);
        for (int i = 0; i < SEGMENTS; i++) {
            canvas.drawArc(centredSquare(strokeWidth / 2), -90 + i * segmentAngle + GAP / 2,
                    segmentAngle - GAP, false, i < filled ? progressPaint : backgroundPaint);
        }
    }
}
