/*
 * Stand-in for the Google VR SDK video widget (a renderer with native GVR libraries, not served by
 * any registry): the listener of VrVideoView. Called on the main thread.
 */
package com.google.vr.sdk.widgets.video;

import com.google.vr.sdk.widgets.common.VrEventListener;

public abstract class VrVideoEventListener extends VrEventListener {

    /** Playback reached the end of the video. */
    public void onCompletion() {
    }
}
