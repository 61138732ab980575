/*
 * Paints a bar across the gap between the two thumbs of a RangeSeekBarView. Each of the four
 * listener callbacks ignores its index and value, rereads both thumbs and redraws. So the bar
 * follows the thumbs on creation, drag start, drag and release.
 */
package com.taldarel.lyfieview.legacy.trimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.legacy.trimmer.interfaces.OnRangeSeekBarListener;

/**
 * A line drawn under or over the timeline between the two thumbs of the RangeSeekBarView it
 * listens to, so the selected range stands out. It lies at the same x as that view.
 */
public class ProgressBarView extends View implements OnRangeSeekBarListener {

    private final Paint progressPaint = new Paint();
    private float rangeStart;
    private float rangeEnd;

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.main_theme_color));
    }

    @Override
    public void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value) {
        updateRange(rangeSeekBarView);
    }

    @Override
    public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
        updateRange(rangeSeekBarView);
    }

    @Override
    public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
        updateRange(rangeSeekBarView);
    }

    @Override
    public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
        updateRange(rangeSeekBarView);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Spans the full height from the start thumb's right edge to the end thumb's left edge.
        // The x values are the seek bar's own pixels, so both views need the same horizontal
        // coordinates.
        canvas.drawRect(rangeStart, 0, rangeEnd, getHeight(), progressPaint);
    }

    private void updateRange(RangeSeekBarView rangeSeekBarView) {
        RangeSeekBarView.Thumb start = rangeSeekBarView.getThumbs().get(0);
        // Thumb 0 marks the start with its right edge, hence its width is added. At pos 0 with a
        // 30-pixel thumb the bar starts at x 30.
        rangeStart = start.getPos() + start.getWidthBitmap();
        rangeEnd = rangeSeekBarView.getThumbs().get(1).getPos();
        invalidate();
    }
}
