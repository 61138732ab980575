/*
 * Stand-in for the Google VR SDK widgets (a renderer with native GVR libraries, not served by any
 * registry): the events common to VrPanoramaView and VrVideoView. Called on the main thread.
 */
package com.google.vr.sdk.widgets.common;

public abstract class VrEventListener {

    public void onLoadSuccess() {
    }

    public void onLoadError(String errorMessage) {
    }

    /** newDisplayMode is one of VrWidgetView.DisplayMode. */
    public void onDisplayModeChanged(int newDisplayMode) {
    }
}
