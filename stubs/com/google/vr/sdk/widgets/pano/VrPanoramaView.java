/*
 * Stand-in for the Google VR SDK panorama widget (a renderer with native GVR libraries, not served
 * by any registry): a plain view that shows the loaded 360 picture flat and reports the load and
 * the display-mode changes to its listener on the main thread.
 */
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.vr.sdk.widgets.common.VrWidgetView;

public class VrPanoramaView extends VrWidgetView {

    public static class Options {
        public static final int TYPE_MONO = 1;
        public int inputType = TYPE_MONO;
    }

    private final ImageView imageView;

    public VrPanoramaView(Context context) {
        this(context, null);
    }

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setEventListener(VrPanoramaEventListener listener) {
        super.setEventListener(listener);
    }

    /** Shows the picture; a null bitmap is reported as a load error. */
    public void loadImageFromBitmap(Bitmap bitmap, Options options) {
        imageView.setImageBitmap(bitmap);
        reportLoad(bitmap != null ? null : "No image to load");
    }
}
