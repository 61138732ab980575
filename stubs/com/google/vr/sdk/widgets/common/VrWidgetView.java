/*
 * Stand-in for the Google VR SDK widgets (a renderer with native GVR libraries, not served by any
 * registry): the base view of VrPanoramaView and VrVideoView. It keeps the display mode and
 * reports its changes; there is no 3D rendering or head tracking. In a fullscreen mode a tap on
 * the view stands for the widget's exit button and returns it to EMBEDDED.
 */
package com.google.vr.sdk.widgets.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class VrWidgetView extends FrameLayout {

    public static class DisplayMode {
        public static final int EMBEDDED = 1;
        public static final int FULLSCREEN_MONO = 2;
        public static final int FULLSCREEN_STEREO = 3;
    }

    /** Listener calls are posted here, as the real widgets report on the main thread. */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VrEventListener eventListener;
    private int displayMode = DisplayMode.EMBEDDED;

    public VrWidgetView(Context context) {
        this(context, null);
    }

    public VrWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (displayMode != DisplayMode.EMBEDDED) {
                    setDisplayMode(DisplayMode.EMBEDDED);
                }
            }
        });
    }

    protected void setEventListener(VrEventListener listener) {
        eventListener = listener;
    }

    protected VrEventListener getEventListener() {
        return eventListener;
    }

    public void setDisplayMode(final int newDisplayMode) {
        if (newDisplayMode == displayMode) {
            return;
        }
        displayMode = newDisplayMode;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onDisplayModeChanged(newDisplayMode);
                }
            }
        });
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /** The stand-in draws no buttons, so the three button switches change nothing. */
    public void setStereoModeButtonEnabled(boolean enabled) {
    }

    public void setFullscreenButtonEnabled(boolean enabled) {
    }

    public void setInfoButtonEnabled(boolean enabled) {
    }

    /** There is no rendering to pause or resume here. */
    public void pauseRendering() {
    }

    public void resumeRendering() {
    }

    /** Frees the widget: pending reports are dropped. */
    public void shutdown() {
        mainHandler.removeCallbacksAndMessages(null);
        eventListener = null;
    }

    /** Posts onLoadSuccess, or onLoadError when errorMessage is not null. */
    protected void reportLoad(final String errorMessage) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eventListener == null) {
                    return;
                }
                if (errorMessage == null) {
                    eventListener.onLoadSuccess();
                } else {
                    eventListener.onLoadError(errorMessage);
                }
            }
        });
    }
}
