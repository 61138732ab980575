package com.taldarel.lyfieview.util;

import android.app.Activity;
import android.os.Bundle;

import com.taldarel.lyfieview.LyfieApplication;
import com.taldarel.lyfieview.camera.CameraManager;

import javax.inject.Inject;

/**
 * Started by the system when the camera is plugged in (USB_DEVICE_ATTACHED, matched by
 * res/xml/device_filter), which also grants the app permission to use it. It has no screen: it
 * hands the camera to the CameraManager and finishes.
 */
public class UsbEventReceiverActivity extends Activity {

    @Inject CameraManager cameraManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LyfieApplication.getComponent(this).inject(this);
        // The permission is held now, so this connects without asking the user.
        cameraManager.autoConnectFirstDevice(false);

        finish();
    }
}
