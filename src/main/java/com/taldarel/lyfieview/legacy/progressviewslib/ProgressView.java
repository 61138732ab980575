package com.taldarel.lyfieview.legacy.progressviewslib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.legacy.progressviewslib.utils.OnProgressViewListener;
import com.taldarel.lyfieview.legacy.progressviewslib.utils.ProgressShape;
import com.taldarel.lyfieview.legacy.progressviewslib.utils.ShapeType;

/**
 * Base of the progress shapes. It keeps the progress in percent (0..100), the track and progress
 * paints and the listener; subclasses draw the shape with Canvas in onDraw.
 */
public abstract class ProgressView extends View implements ProgressShape {

    protected final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float strokeWidth;
    protected float progress = 0;

    private final RectF bounds = new RectF();
    private ShapeType type;
    @Nullable
    private OnProgressViewListener onProgressViewListener;

    public ProgressView(Context context) {
        super(context);
        strokeWidth = 8 * getResources().getDisplayMetrics().density;
        backgroundPaint.setColor(Color.LTGRAY);
        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.main_theme_color));
        progressPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public ShapeType setType(ShapeType type) {
        this.type = type;
        return type;
    }

    public void setOnProgressViewListener(@Nullable OnProgressViewListener onProgressViewListener) {
        this.onProgressViewListener = onProgressViewListener;
    }

    /**
     * Clamps the percent to 0..100 and redraws. The listener gets every update, and onFinish
     * once the progress reaches 100.
     */
    public void setProgress(float percent) {
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
        if (onProgressViewListener != null) {
            onProgressViewListener.onProgressUpdate(progress);
            if (progress == 100) {
                onProgressViewListener.onFinish();
            }
        }
    }

    public float getProgress() {
        return progress;
    }

    /**
     * The largest square centred in the view, shrunk by inset on each side.
     */
    protected RectF centredSquare(float inset) {
        float radius = Math.min(getWidth(), getHeight()) / 2f - inset;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        bounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        return bounds;
    }
}
