package com.taldarel.lyfieview.legacy.usbcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.usb.UsbDevice;

import com.taldarel.lyfieview.R;
import com.esp.android.usb.camera.core.USBMonitor;

import java.util.List;

/**
 * Lists the attached USB cameras. Picking one asks for permission to use it, which ends in the
 * monitor listener's onConnect.
 */
public class CameraDialog {

    public static void showDialog(final Activity parent, final USBMonitor usbMonitor) {
        // Callers may be on the monitor's worker thread.
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final List<UsbDevice> devices = usbMonitor.getDeviceList();
                String[] names = new String[devices.size()];
                for (int i = 0; i < names.length; i++) {
                    UsbDevice device = devices.get(i);
                    names[i] = device.getProductName() != null ? device.getProductName() : device.getDeviceName();
                }

                new AlertDialog.Builder(parent)
                        .setTitle(R.string.camera_dialog_title)
                        .setItems(names, (dialog, which) -> usbMonitor.requestPermission(devices.get(which)))
                        .setNegativeButton(R.string.dlg_cancel, null)
                        .show();
            }
        });
    }
}
