/*
 * A TextureView that registers itself as its own surface listener, records whether its surface
 * exists, and passes each frame-updated callback on to an attached MediaEncoder. It also sizes
 * itself to a requested width/height ratio while being measured. setAspectRatio and
 * setShouldCropWidth store the state that onMeasure reads, and they request a new layout only when
 * a value actually changes.
 */
package com.taldarel.lyfieview.legacy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import com.taldarel.lyfieview.legacy.encoder.MediaEncoder;

public class UVCCameraTextureView2 extends TextureView
	implements CameraViewInterface, TextureView.SurfaceTextureListener {

	private static final boolean DEBUG = true;
	private static final String TAG = "UVCCameraTextureView2";
	
	/**
	 * Requested width/height ratio. The initial -1.0, or 0, leaves measuring to the default
	 * TextureView behaviour, because onMeasure acts only on positive values.
	 */
	private double mRequestedAspect = -1.0;
	/**
	 * Set when the SurfaceTexture becomes available and cleared when it is destroyed; hasSurface
	 * reports it.
	 */
	private boolean mHasSurface;
	private MediaEncoder mEncoder;
	/**
	 * Applies when the requested ratio is wider than the available area. True keeps the height and
	 * widens the view past the offered width; false keeps the width and shortens the height.
	 */
	private boolean shouldCropWidth = true;

	public UVCCameraTextureView2(final Context context) {
		this(context, null, 0);
	}

	public UVCCameraTextureView2(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
	}

	public UVCCameraTextureView2(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		// Registers this view for its own surface callbacks, which keep mHasSurface up to date and
		// drive the encoder notifications.
		setSurfaceTextureListener(this);
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void setDisplayMode(float arcLength) {

	}

	@Override
	public void showWatermark(boolean showWatermark) {

	}

	@Override
	public void setShouldCropWidth (boolean shouldCropWidth) {
        // Requests a layout only on a real change, since onMeasure reads this flag.
        if (shouldCropWidth != this.shouldCropWidth) {
            this.shouldCropWidth = shouldCropWidth;
            requestLayout();
        }
    }

	@Override
	public void setAspectRatio(double ratio) {
		// Negative ratios are rejected; zero is accepted and turns off aspect fitting in
		// onMeasure.
		if (ratio < 0)
			throw new IllegalArgumentException();
		// Exact double comparison, so any different value triggers a new measure pass.
		if (mRequestedAspect != ratio) {
			mRequestedAspect = ratio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		if (mRequestedAspect > 0) {
			// Sizes are taken from the specs whatever their mode, and padding is removed so the
			// ratio applies only to the content area.
			int initialWidth = MeasureSpec.getSize(widthMeasureSpec);
			int initialHeight = MeasureSpec.getSize(heightMeasureSpec);
	
			final int horizPadding = getPaddingLeft() + getPaddingRight();
			final int vertPadding = getPaddingTop() + getPaddingBottom();
			initialWidth -= horizPadding;
			initialHeight -= vertPadding;
	
			final double viewAspectRatio = (double)initialWidth / initialHeight;
			final double aspectDifference = mRequestedAspect / viewAspectRatio - 1;
	
			// Mismatches within 1% keep the parent's specs; otherwise one dimension is recomputed.
			// For 1000x500 content and a requested 16/9, the difference is about -0.111, so the
			// else branch sets width to (int)(500*1.778)=888 and keeps the height at 500.
			if (Math.abs(aspectDifference) > 0.01) {
				// Positive means the requested shape is wider than the area. For example,
				// 1000x1000 content with ratio 2 gives 1.0, which leads to width 2000 when
				// cropping width, or height 500 when not.
				if (aspectDifference > 0) {
					if (!shouldCropWidth) {
						// width priority
						initialHeight = (int) (initialWidth / mRequestedAspect);
					} else {
					    // height priority
                        initialWidth = (int) (initialHeight * mRequestedAspect);
                    }
				} else {
					// height priority
					initialWidth = (int) (initialHeight * mRequestedAspect);
				}
				// Padding is added back and both sizes are forced EXACTLY, which can exceed the
				// size the parent offered when the width is enlarged.
				initialWidth += horizPadding;
				initialHeight += vertPadding;
				super.onMeasure(MeasureSpec.makeMeasureSpec(initialWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(initialHeight, MeasureSpec.EXACTLY));
				return;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
		mHasSurface = true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
		mHasSurface = false;
		// Returning true lets the TextureView release the SurfaceTexture itself after this
		// callback.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
		// Runs for each new frame shown by the view; an attached encoder gets frameAvailableSoon,
		// and nothing happens while no encoder is set.
		if (mEncoder != null) {
			mEncoder.frameAvailableSoon();
		}
	}

	@Override
	public boolean hasSurface() {
        return mHasSurface;
	}

	@Override
	public void setVideoEncoder(final MediaEncoder encoder) {
		// Passing null detaches the encoder and stops the frame notifications.
		mEncoder = encoder;
	}

	@Override
	public Bitmap captureStillImage() {
		return null;
	}

	@Override
	public void setStrictRecord(boolean isStrictRecord) {
		Log.w(TAG, "Not implemented");
	}

	@Override
	public void setMainHandler(CameraViewInterface.CameraHandler cameraHandler) {
		Log.w(TAG, "Not implemented");
	}
}
