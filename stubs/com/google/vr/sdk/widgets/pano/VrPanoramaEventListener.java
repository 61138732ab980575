/*
 * Stand-in for the Google VR SDK panorama widget (a renderer with native GVR libraries, not served
 * by any registry): the listener of VrPanoramaView. Called on the main thread.
 */
package com.google.vr.sdk.widgets.pano;

import com.google.vr.sdk.widgets.common.VrEventListener;

public abstract class VrPanoramaEventListener extends VrEventListener {
}
