/*
 * Lets the user drag two thumbs to pick a range and reports it in percent. Each thumb keeps a
 * pixel pos and a percent val. setThumbValue derives pos from val, and moveThumb derives val from
 * pos, both through trackWidth. Touches pick the nearer thumb, drag it with clamping, and fire
 * onSeekStart, onSeek and onSeekStop in that order.
 */
package com.taldarel.lyfieview.legacy.trimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.legacy.trimmer.interfaces.OnRangeSeekBarListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Two draggable thumbs over the timeline that select a range. Thumb 0 marks the start with its
 * right edge, thumb 1 the end with its left edge. Values are in percent of the track, which
 * spans the view less one thumb width at each side. Listeners hear each thumb's index and value.
 */
public class RangeSeekBarView extends View {

    /**
     * One thumb: getPos() is the x of its left edge in pixels.
     */
    public static class Thumb {
        private final int index;
        private final int widthBitmap;
        private float pos;
        /**
         * Percent of the track, from 0 at the left to 100 at the right.
         */
        private float val;

        Thumb(int index, int widthBitmap) {
            this.index = index;
            this.widthBitmap = widthBitmap;
        }

        public int getWidthBitmap() {
            return widthBitmap;
        }

        public float getPos() {
            return pos;
        }
    }

    private final List<Thumb> thumbs = new ArrayList<>();
    private final List<OnRangeSeekBarListener> listeners = new ArrayList<>();
    private final Paint thumbPaint = new Paint();
    private final Paint shadowPaint = new Paint();
    private Thumb touchedThumb;
    private float lastTouchX;

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int thumbWidth = getResources().getDimensionPixelSize(R.dimen.trimmer_thumb_width);
        thumbs.add(new Thumb(0, thumbWidth));
        thumbs.add(new Thumb(1, thumbWidth));
        // Thumb 0 keeps val 0, so the first range is the whole track. Both pos values stay 0 until
        // a size is known.
        thumbs.get(1).val = 100;
        thumbPaint.setColor(ContextCompat.getColor(context, R.color.main_theme_color));
        shadowPaint.setColor(ContextCompat.getColor(context, R.color.trimmer_shadow_color));
    }

    public void addOnRangeSeekBarListener(OnRangeSeekBarListener listener) {
        listeners.add(listener);
    }

    public List<Thumb> getThumbs() {
        return thumbs;
    }

    /**
     * Moves a thumb to a value in percent, without telling the listeners.
     */
    public void setThumbValue(int index, float value) {
        Thumb thumb = thumbs.get(index);
        thumb.val = value;
        // Thumb 1 is shifted one thumb width because its left edge marks the end. With width 500
        // and 50-pixel thumbs the track is 400, so val 100 puts it at 450, flush with the right
        // edge. The value is not clamped, so callers keep it within 0..100.
        thumb.pos = value * trackWidth() / 100 + index * thumb.widthBitmap;
        invalidate();
    }

    /**
     * Places the thumbs for the current width and reports both to the listeners as settled.
     */
    public void initMaxWidth() {
        for (Thumb thumb : thumbs) {
            setThumbValue(thumb.index, thumb.val);
            for (OnRangeSeekBarListener listener : listeners) {
                listener.onSeekStop(this, thumb.index, thumb.val);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (Thumb thumb : thumbs) {
            setThumbValue(thumb.index, thumb.val);
            // oldw is 0 only at the first layout, so onCreate fires once per thumb then. Later
            // resizes re-place the thumbs without telling anyone.
            if (oldw == 0) {
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onCreate(this, thumb.index, thumb.val);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Thumb start = thumbs.get(0);
        Thumb end = thumbs.get(1);
        int height = getHeight();
        // Shades both sides outside the range up to the thumbs' inner edges. The thumbs are drawn
        // on top afterwards.
        canvas.drawRect(0, 0, start.pos + start.widthBitmap, height, shadowPaint);
        canvas.drawRect(end.pos, 0, getWidth(), height, shadowPaint);
        for (Thumb thumb : thumbs) {
            canvas.drawRect(thumb.pos, 0, thumb.pos + thumb.widthBitmap, height, thumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // The thumb nearer to the touch is dragged.
                Thumb start = thumbs.get(0);
                Thumb end = thumbs.get(1);
                float startCenter = start.pos + start.widthBitmap / 2f;
                float endCenter = end.pos + end.widthBitmap / 2f;
                // Ties go to the start thumb. When the thumbs touch, a tap on their shared edge
                // drags the start.
                touchedThumb = Math.abs(x - startCenter) <= Math.abs(x - endCenter) ? start : end;
                lastTouchX = x;
                notifySeek(MotionEvent.ACTION_DOWN);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touchedThumb != null) {
                    // Moves by the change since the last event, not to the finger's x, so the
                    // thumb keeps its offset under the finger.
                    moveThumb(touchedThumb, x - lastTouchX);
                    lastTouchX = x;
                    notifySeek(MotionEvent.ACTION_MOVE);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (touchedThumb != null) {
                    notifySeek(MotionEvent.ACTION_UP);
                    touchedThumb = null;
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private float trackWidth() {
        // Thumb 0's width stands for both thumbs. The floor of 0 keeps a view narrower than two
        // thumbs from giving a negative track.
        return Math.max(0, getWidth() - 2 * thumbs.get(0).widthBitmap);
    }

    /** Moves a thumb by dx, keeping it in the view and off the other thumb. */
    private void moveThumb(Thumb thumb, float dx) {
        Thumb start = thumbs.get(0);
        Thumb end = thumbs.get(1);
        float pos = thumb.pos + dx;
        if (thumb == start) {
            // The start may touch the end thumb but never pass it. The end is held between the
            // start's right edge and the view's right edge.
            pos = Math.max(0, Math.min(end.pos - start.widthBitmap, pos));
        } else {
            pos = Math.max(start.pos + start.widthBitmap, Math.min(getWidth() - end.widthBitmap, pos));
        }
        thumb.pos = pos;
        float trackWidth = trackWidth();
        // Inverse of setThumbValue. On a 400-pixel track with 50-pixel thumbs, thumb 1 at 250
        // gives (250 - 50) * 100 / 400 = 50 percent. A zero track gives 0 instead of dividing by
        // zero.
        thumb.val = trackWidth > 0 ? (pos - thumb.index * thumb.widthBitmap) * 100 / trackWidth : 0;
        invalidate();
    }

    private void notifySeek(int action) {
        for (OnRangeSeekBarListener listener : listeners) {
            if (action == MotionEvent.ACTION_DOWN) {
                listener.onSeekStart(this, touchedThumb.index, touchedThumb.val);
            } else if (action == MotionEvent.ACTION_MOVE) {
                listener.onSeek(this, touchedThumb.index, touchedThumb.val);
            } else {
                // Reached for ACTION_UP, which also stands for ACTION_CANCEL, so a cancelled drag
                // reports onSeekStop too.
                listener.onSeekStop(this, touchedThumb.index, touchedThumb.val);
            }
        }
    }
}
