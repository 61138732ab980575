package com.taldarel.lyfieview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way a phone does, with Robolectric as the host: the manifest's application,
 * the camera stand-in attached as a USB device, then the launcher activity and each screen it
 * starts in turn. Prints the screen that the start reaches and what it shows:
 * {@code mvn -q test -Dtest=AppStart}
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** The vendor and product id of the camera, as res/xml/device_filter names them. */
    public static final int CAMERA_VENDOR_ID = 11310;
    public static final int CAMERA_PRODUCT_ID = 1;

    @Test
    public void start() {
        attachCamera();
        Activity screen = startFromLauncher();
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
    }

    /** Plugs the camera in: the host lists the device and broadcasts its attachment. */
    public static UsbDevice attachCamera() {
        UsbDevice camera = Device.camera("/dev/bus/usb/001/002", false);
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    /** Starts the launcher activity and follows the screens it starts until one stays. */
    public static Activity startFromLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            screen = start(intent);
            intent = shadowOf(app).getNextStartedActivity();
        }
        return screen;
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
