/*
 * Robolectric tests that drive start-up, the start screens and the camera connection through the
 * host. Static helpers list a USB camera on ShadowUsbManager, broadcast attach and detach intents,
 * sign in through Facebook and Firebase, and idle the main looper so that posted work runs before
 * each assertion. Each test begins from Device.freshProcess, and the lazily loaded application is
 * created on the first call to app(). The CameraManager under test comes from the Dagger
 * component, injected into a UsbEventReceiverActivity that is never started; screensShareOneGraph
 * checks that two such injections return the same instance.
 */
package com.taldarel.lyfieview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.esp.android.usb.camera.core.USBMonitor;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.taldarel.lyfieview.camera.CameraManager;
import com.taldarel.lyfieview.camera.CameraManager.CameraConnectionState;
import com.taldarel.lyfieview.data.AppPreferences;
import com.taldarel.lyfieview.data.UserManager;
import com.taldarel.lyfieview.data.firebasemodels.User;
import com.taldarel.lyfieview.ui.screens.LoginActivity;
import com.taldarel.lyfieview.ui.screens.SplashActivity;
import com.taldarel.lyfieview.ui.screens.home.HomeActivity;
import com.taldarel.lyfieview.ui.screens.home.SettingsFragment;
import com.taldarel.lyfieview.util.UsbEventReceiverActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import bolts.Task;
import io.branch.referral.Branch;
import io.branch.referral.network.BranchRemoteInterface;

/** Start-up, the start screens, the camera connection, orientation flip and the user profile. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CoreJobsTest {

    @Before
    public void setUp() throws Exception {
        Device.freshProcess();
    }

    /**
     * Under LazyApplication, fetching the application is what creates it, which is why some tests
     * call app() only for that effect.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the tasks posted to the main looper that are due now; the looper clock is not moved
     * forward.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shadow of the app's UsbManager, through which the tests add devices, remove them and set
     * their permission.
     */
    static ShadowUsbManager usb() {
        return shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE));
    }

    /** The app's own CameraManager, as the Dagger graph hands it to screens. */
    static CameraManager cameraManager() {
        // The activity is only a target for injection; its cameraManager field is then read by
        // name.
        UsbEventReceiverActivity screen = new UsbEventReceiverActivity();
        LyfieApplication.getComponent(app()).inject(screen);
        return ReflectionHelpers.getField(screen, "cameraManager");
    }

    /** The host lists the camera; the app hears nothing of it yet. */
    static UsbDevice listCamera(boolean permitted) {
        // Shadow.newInstanceOf creates the UsbDevice without calling a constructor, so each field
        // the app reads has to be set by name.
        UsbDevice camera = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(camera, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(camera, "mVendorId", AppStart.CAMERA_VENDOR_ID);
        ReflectionHelpers.setField(camera, "mProductId", AppStart.CAMERA_PRODUCT_ID);
        // A phone's UsbDevice lists its configurations (toString reads them).
        ReflectionHelpers.setField(camera, "mConfigurations", new UsbConfiguration[0]);
        // permitted decides whether the host reports permission for this device.
        usb().addOrUpdateUsbDevice(camera, permitted);
        return camera;
    }

    /** Plugs the camera in; permitted as after the user allowed it by default. */
    static UsbDevice plugIn(boolean permitted) {
        // Idling first runs the work the app has already posted, so the attach broadcast is
        // handled after it.
        idle();
        UsbDevice camera = listCamera(permitted);
        // The device travels in EXTRA_DEVICE, and the idle that follows delivers the broadcast to
        // the registered receivers.
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        idle();
        return camera;
    }

    static void unplug(UsbDevice camera) {
        // The device is removed from the host's list before the detach broadcast, so code that
        // reads the list again while handling the broadcast no longer sees the camera.
        usb().removeUsbDevice(camera);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        idle();
    }

    static void signIn() {
        // Sets a Facebook AccessToken for user id fb-1, then signs in to Firebase with a Facebook
        // credential made from the same token string; idling lets the callbacks of the sign-in
        // task run.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "app", "fb-1", null, null, null, null, null, null));
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("token"));
        idle();
    }

    /** Runs the main looper, its clock included, until the screen starts another one. */
    static Intent nextStartedAfterWaiting() throws InterruptedException {
        // Up to 40 rounds of 500 ms of looper time, 20 s in all. Each round is followed by 50 ms
        // of real sleep, so that background threads can post back. Returns null if no screen was
        // started.
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next = shadowOf(app()).getNextStartedActivity();
            Thread.sleep(50);
        }
        return next;
    }

    @Test
    public void appWatchesTheCameraFromStart() {
        // The manager is fetched before the camera is plugged in, so it exists when the attach
        // broadcast arrives. A successful connect leaves a positive lastCameraConnectionTime in
        // the com.taldarel.lyfieview preferences.
        cameraManager();
        plugIn(true);
        assertEquals(CameraConnectionState.CONNECTED, cameraManager().getConnectionState());
        assertNotNull(cameraManager().getCurrentDeviceControlBlock());
        assertTrue(app().getSharedPreferences("com.taldarel.lyfieview", 0).getLong("lastCameraConnectionTime", 0) > 0);
    }

    @Test
    public void screensShareOneGraph() {
        // Two different screens, each injected from the component, must get the same
        // AppPreferences instance.
        LoginActivity login = new LoginActivity();
        SplashActivity splash = new SplashActivity();
        LyfieApplication.getComponent(app()).inject(login);
        LyfieApplication.getComponent(app()).inject(splash);
        assertSame(ReflectionHelpers.getField(login, "appPreferences"), ReflectionHelpers.getField(splash, "appPreferences"));
        assertSame(cameraManager(), cameraManager());
    }

    @Test
    public void usbAttachScreenConnectsAPermittedCamera() {
        CameraManager cameraManager = cameraManager();
        idle();
        // The device is only listed, with no attach broadcast, so the connection can come only
        // from UsbEventReceiverActivity's onCreate.
        UsbDevice camera = listCamera(true);
        Activity screen = Robolectric.buildActivity(UsbEventReceiverActivity.class,
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera)).setup().get();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(CameraConnectionState.CONNECTED, cameraManager.getConnectionState());
    }

    @Test
    public void cameraWithoutPermissionConnectsOnlyWhenAsked() throws Exception {
        CameraManager cameraManager = cameraManager();
        // Without permission, the device counts as attached, and the PendingIntent for a
        // permission request does not exist yet; FLAG_NO_CREATE returns null instead of creating
        // one.
        UsbDevice camera = plugIn(false);
        Intent answer = new Intent(USBMonitor.ACTION_USB_PERMISSION).setPackage(app().getPackageName());
        assertEquals(1, cameraManager.numberOfAttachedDevices());
        assertNull(PendingIntent.getBroadcast(app(), 0, answer, PendingIntent.FLAG_NO_CREATE));

        // Passing true asks for permission. Afterwards a PendingIntent exists for the same request
        // code 0 and an intent that matches answer.
        cameraManager.autoConnectFirstDevice(true);
        // The phone asks the user, who allows it.
        usb().addOrUpdateUsbDevice(camera, true);
        // The extras filled in here are merged into the PendingIntent's intent, so the receiver
        // gets the device and a granted flag, as in the system's answer.
        PendingIntent.getBroadcast(app(), 0, answer, PendingIntent.FLAG_NO_CREATE).send(app(), 0,
                new Intent().putExtra(UsbManager.EXTRA_DEVICE, camera).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        idle();
        assertEquals(CameraConnectionState.CONNECTED, cameraManager.getConnectionState());
    }

    @Test
    public void twoCamerasAreNotConnectedAutomatically() {
        CameraManager cameraManager = cameraManager();
        // The second device is the same kind of camera renamed to 001/003, so the host lists two
        // cameras with the same ids; with two attached, the manager connects neither.
        UsbDevice second = listCamera(true);
        ReflectionHelpers.setField(second, "mName", "/dev/bus/usb/001/003");
        usb().addOrUpdateUsbDevice(second, true);
        plugIn(true);
        assertEquals(2, cameraManager.numberOfAttachedDevices());
        assertEquals(CameraConnectionState.DISCONNECTED, cameraManager.getConnectionState());
    }

    @Test
    public void unplugDisconnectsBeforeListenersHear() {
        CameraManager cameraManager = cameraManager();
        UsbDevice camera = plugIn(true);
        List<String> heard = new ArrayList<>();
        // Records the state passed in along with the manager's own state and control block at that
        // moment, which shows whether the manager has already disconnected and cleared its block
        // when listeners run.
        CameraManager.EventListener listener = (state, block) -> heard.add(state + " " + cameraManager.getConnectionState()
                + " " + cameraManager.getCurrentDeviceControlBlock());
        cameraManager.addEventListener(listener);
        cameraManager.setAttachOrDetachListener(() -> heard.add("unplugged"));
        unplug(camera);
        // The event listener must hear DISCONNECTED, with a null block, before the
        // attach-or-detach listener hears of the unplug.
        assertEquals(Arrays.asList("DISCONNECTED DISCONNECTED null", "unplugged"), heard);
        // Removed so that the shared manager does not keep adding to this test's list.
        cameraManager.removeEventListener(listener);
    }

    @Test
    public void screenFlipsWhileTheCameraIsConnected() {
        // LoginActivity starts in portrait. Connecting the camera switches the open screen, and
        // screens created later, to reverse portrait, and unplugging it switches them back.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, login.getRequestedOrientation());
        UsbDevice camera = plugIn(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, login.getRequestedOrientation());
        Activity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, next.getRequestedOrientation());
        unplug(camera);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, next.getRequestedOrientation());
    }

    @Test
    public void signedInStartOpensHomeWhenBranchIsUnreachable() throws Exception {
        app();
        signIn();
        // Only the launcher activity is started here; the helper then waits for the screen it
        // opens. With no Branch answer set up, no shared id may reach HomeActivity.
        AppStart.start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        Intent next = nextStartedAfterWaiting();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra(HomeActivity.INTENT_EXTRA_SHARED_MEDIA_ID));
    }

    @Test
    public void deepLinkHandsTheSharedIdToHome() throws Exception {
        app();
        signIn();
        // Branch's server, answering the session request for a link to a shared clip.
        Branch.getInstance().setBranchRemoteInterface(new BranchRemoteInterface() {
            @Override
            public BranchResponse doRestfulGet(String url) {
                return new BranchResponse("{}", 200);
            }

            @Override
            public BranchResponse doRestfulPost(String url, JSONObject payload) {
                // The data field is itself a JSON string, and its shareId of clip.mp4 is the value
                // HomeActivity must receive as its extra.
                return new BranchResponse("{\"session_id\":\"1\",\"identity_id\":\"2\",\"device_fingerprint_id\":\"3\",\"link\":\"https://lyfie.app.link/1\","
                        + "\"data\":\"{\\\"+clicked_branch_link\\\":true,\\\"shareId\\\":\\\"clip.mp4\\\"}\"}", 200);
            }
        });
        AppStart.start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        Intent next = nextStartedAfterWaiting();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("clip.mp4", next.getStringExtra(HomeActivity.INTENT_EXTRA_SHARED_MEDIA_ID));
    }

    @Test
    public void skippingLoginOpensHomeAndIsRemembered() {
        // Tapping skip on the screen the launcher reaches must start HomeActivity and store
        // isSkipLoginScreen as true.
        AppStart.startFromLauncher().findViewById(R.id.login_skip_button).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app().getSharedPreferences("com.taldarel.lyfieview", 0).getBoolean("isSkipLoginScreen", false));
    }

    @Test
    public void facebookLoginHandsOverToTheFacebookSdk() throws Exception {
        // After Device.installPlayServices, the Facebook button must start FacebookActivity for a
        // result.
        Device.installPlayServices();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_facebook_button).performClick();
        idle();
        assertEquals(FacebookActivity.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void userProfileIsReadOnlyForTheSignedInUser() {
        // The fragment is never attached; it is injected only so that the test can reach its
        // UserManager.
        SettingsFragment settings = new SettingsFragment();
        LyfieApplication.getComponent(app()).inject(settings);
        UserManager userManager = ReflectionHelpers.getField(settings, "userManager");
        signIn();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The profile under /users/<uid> is written before it is read, and the read task completes
        // only after idling.
        FirebaseDatabase.getInstance().getReference("/users/" + uid).updateChildren(Collections.singletonMap("displayName", "Ann"), null);
        Task<User> user = userManager.getCurrentUser();
        idle();
        assertEquals("Ann", user.getResult().getDisplayName());

        // After sign-out, getCurrentUser returns a task that has failed with
        // IllegalStateException.
        FirebaseAuth.getInstance().signOut();
        idle();
        assertTrue(userManager.getCurrentUser().getError() instanceof IllegalStateException);
    }

    @Test
    public void unsetTimeoutsFallBackToDefaults() {
        // A separate preferences file named t is used. A timeout of 0 and one of -1 both count as
        // unset and fall back to 8000 ms and 60000 ms.
        AppPreferences preferences = new AppPreferences(app().getSharedPreferences("t", 0));
        preferences.setCameraInitTimeOut(0);
        preferences.setCameraPersistentTimeOut(-1);
        assertEquals(8000L, preferences.getCameraInitTimeOut());
        assertEquals(60000L, preferences.getCameraPersistentTimeOut());
    }
}
