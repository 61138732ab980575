package com.taldarel.lyfieview.ui.screens;

import com.taldarel.lyfieview.camera.CameraManager;
import com.esp.android.usb.camera.core.USBMonitor;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Adapts CameraManager's connection callback to RecorderActivity: every state change, together
 * with its USB control block, is forwarded to _lambda$new$7 on the captured activity.
 */
final class RecorderActivity$$Lambda$1 implements CameraManager.EventListener {
    private final RecorderActivity arg$1;

    private RecorderActivity$$Lambda$1(RecorderActivity recorderActivity) {
        this.arg$1 = recorderActivity;
    }

    public static CameraManager.EventListener lambdaFactory$(RecorderActivity recorderActivity) {
        return new RecorderActivity$$Lambda$1(recorderActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void onCameraConnectionStateChange(CameraManager.CameraConnectionState cameraConnectionState, USBMonitor.UsbControlBlock usbControlBlock) {
        this.arg$1._lambda$new$7(cameraConnectionState, usbControlBlock);
    }
}
