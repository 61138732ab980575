package com.taldarel.lyfieview.data.firebasemodels;

/**
 * Per-model camera settings, stored under deviceSettings/&lt;manufacturer&gt;/&lt;model&gt;/settings.
 */
public class DeviceSettings {
    /** The capture frame rate this phone model must use. */
    private int forceFps;

    /** Needed by the database mapping. */
    public DeviceSettings() {
    }

    public int getForceFps() {
        return forceFps;
    }

    public void setForceFps(int forceFps) {
        this.forceFps = forceFps;
    }
}
