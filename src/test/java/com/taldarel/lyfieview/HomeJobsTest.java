/*
 * Robolectric tests for HomeActivity's tab switching, camera button, shared-media deep link and
 * Settings rows, plus static helpers that GalleryJobsTest imports. The helpers drive the app the
 * way a user would. They start it from the launcher, skip or fake sign-in, tap views and drain the
 * main looper, pop the intents Robolectric records instead of launching, and answer the latest
 * alert dialog. Screens started for a result are run by hand, and their result is handed back to
 * Home with receiveResult. Some tests read private fields by reflection to check that background
 * threads, timers and database updates stop with their owner.
 */
package com.taldarel.lyfieview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.esp.android.usb.camera.core.USBMonitor;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.taldarel.host.MediaScannerCallback;
import com.taldarel.lyfieview.data.AppPreferences;
import com.taldarel.lyfieview.legacy.usbcamera.SphericalPlayerActivity;
import com.taldarel.lyfieview.ui.screens.LoginActivity;
import com.taldarel.lyfieview.ui.screens.RecorderActivity;
import com.taldarel.lyfieview.ui.screens.home.HomeActivity;
import com.taldarel.lyfieview.ui.screens.home.ProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import butterknife.internal.DebouncingOnClickListener;

/** HomeActivity's tabs, camera button and deep link, and the Settings tab's rows. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeJobsTest {

    @Before
    public void setUp() {
        Device.freshProcess();
    }


    /** Starts the app and skips signing in, as a user without an account does: Home opens. */
    static AppCompatActivity openHome() {
        AppStart.startFromLauncher().findViewById(R.id.login_skip_button).performClick();
        // The login screen only records Home's intent, so that intent is taken here and started
        // explicitly.
        return (AppCompatActivity) AppStart.start(nextStarted());
    }

    /**
     * Opens Home on its Settings tab and returns Home itself.
     */
    static AppCompatActivity openSettings() {
        AppCompatActivity home = openHome();
        click(home, R.id.settings_button);
        return home;
    }

    /**
     * With LazyApplication on, the application is created on first access, so calling this also
     * forces it into being.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Taps a view and lets the main thread run what the tap posted. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Pops the next recorded intent. Each call consumes one, so a check that only looks must use
     * peekNextStartedActivity instead.
     */
    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Runs every task queued on the main looper, including work posted by clicks and dialog
     * handlers.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The most recent AlertDialog shown by the app, so assertions refer to whichever dialog the
     * previous step opened.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Presses one of the DialogInterface BUTTON_ constants on the latest dialog, then drains the
     * looper so that the button's handler has finished.
     */
    static void answer(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /**
     * The fragment currently shown in Home's tab container.
     */
    private static Fragment tab(AppCompatActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Plugs the camera in and grants the USB permission the user is asked for. */
    private static void connectCamera() {
        Application app = app();
        UsbDevice camera = AppStart.attachCamera();
        // Registers the device with permission already granted, then broadcasts the permission
        // result that USBMonitor listens for, as if the user had accepted the prompt.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(camera, true);
        app.sendBroadcast(new Intent(USBMonitor.ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_DEVICE, camera)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        idle();
    }

    /**
     * 1 turns auto-rotation on, 0 locks it.
     */
    private static void setAutoRotation(int on) {
        Settings.System.putInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, on);
    }

    /** Signs in with Facebook as the login screen does, with the profile Firebase keeps for the user. */
    static void signIn(String email) {
        // Touches the application first so that it exists before the Facebook and Firebase
        // singletons are used.
        app();
        // A Facebook token followed by a Firebase sign-in with its credential follows the login
        // screen's two steps.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "app", "fb1", null, null, null, null, null, null));
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("token"));
        // The profile is stored under users/ plus the new uid; the display name is Ann for any
        // email.
        FirebaseDatabase.getInstance().getReference("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                .updateChildren(Map.of("email", email, "displayName", "Ann"), null);
        // Lets pending auth and database callbacks run before the caller goes on.
        idle();
    }

    /** Taps a settings row, lets its screen make the choice and hands the result back to Home. */
    private static void roundTrip(AppCompatActivity home, int row, int choice) {
        click(home, row);
        // Row taps start a screen for a result; the request is taken from Home and that screen is
        // started by hand.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        Activity screen = AppStart.start(request.intent);
        click(screen, choice);
        // The screen's result code and data are delivered back to Home, as the system would on
        // return.
        shadowOf(home).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static AppPreferences preferences() {
        // Reads the same shared preferences file the app writes, so the assertions see what was
        // actually stored.
        return new AppPreferences(app().getSharedPreferences("com.taldarel.lyfieview", Context.MODE_PRIVATE));
    }

    @Test
    public void homeOpensOnTheGalleryTabAndSwitchesTabs() {
        AppCompatActivity home = openHome();
        // Home opens on the Profile tab, titled Profile.
        assertEquals("Profile", home.getSupportActionBar().getTitle());
        assertTrue(tab(home) instanceof ProfileFragment);

        click(home, R.id.settings_button);
        assertEquals("Settings", home.getSupportActionBar().getTitle());
        Fragment settings = tab(home);

        click(home, R.id.profile_button);
        assertTrue(tab(home) instanceof ProfileFragment);
        click(home, R.id.settings_button);
        // Returning to Settings reuses the same fragment instance instead of creating a new one.
        assertSame(settings, tab(home));
    }

    @Test
    public void cameraTabWithoutACameraOffersToBuyOne() {
        AppCompatActivity home = openHome();
        click(home, R.id.camera_button);
        // With no camera attached, the button offers a shop, and the positive answer opens its web
        // address.
        assertEquals("Attach your camera", shadowOf(dialog()).getTitle());

        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://www.camera-shop.example", nextStarted().getDataString());
    }

    @Test
    public void connectingTheCameraClosesTheDialogAndTheCameraTabOpensTheRecorder() {
        // Auto-rotation is on here, the opposite of the locked-rotation case below.
        setAutoRotation(1);
        AppCompatActivity home = openHome();
        click(home, R.id.camera_button);
        AlertDialog attach = dialog();

        // Connecting the camera while the attach prompt is showing closes the prompt, and after
        // that the camera button opens the recorder.
        connectCamera();
        assertFalse(attach.isShowing());
        click(home, R.id.camera_button);
        assertEquals(RecorderActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void lockedRotationWithTheCameraConnectedIsWarnedAbout() {
        // Rotation is locked and the camera is connected before Home starts, so the warning is
        // shown as soon as Home opens.
        setAutoRotation(0);
        connectCamera();
        openHome();
        assertEquals("Orientation lock", shadowOf(dialog()).getTitle());
    }

    @Test
    public void deviceSettingsInFirebaseSetTheCameraFps() {
        // The database key drops the hyphen from the model name: SM-G930F is looked up as SMG930F.
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G930F");
        FirebaseDatabase.getInstance().getReference().updateChildren(Map.of("deviceSettings/samsung/SMG930F/settings/forceFps", 15), null);

        AppCompatActivity home = openSettings();
        // The forced value reaches the FPS row, shown as 15 FPS.
        assertEquals("15 FPS", text(home, R.id.fps_setting));
    }

    @Test
    public void aClosedHomeNoLongerWritesTheDeviceSettingsFps() {
        // For this model the key keeps its space, as Pixel 3.
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 3");
        AppStart.startFromLauncher().findViewById(R.id.login_skip_button).performClick();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, nextStarted()).setup();
        // The frame rate is kept in the application's preferences object, not in the stored ones.
        AppPreferences preferences = ReflectionHelpers.getField(app(), "appPreferences");
        // Taken before Home is destroyed. Writing fps + 1 afterwards always gives a different
        // value, so an unchanged reading shows that the closed Home no longer applies database
        // updates.
        int fps = preferences.getCameraFps();
        home.pause().stop().destroy();

        FirebaseDatabase.getInstance().getReference().updateChildren(Map.of("deviceSettings/Google/Pixel 3/settings/forceFps", fps + 1), null);
        idle();
        assertEquals(fps, preferences.getCameraFps());
    }

    @Test
    public void leavingTheGalleryTabEndsItsScanThread() throws Exception {
        AppCompatActivity home = openHome();
        // The gallery's background handler is read by reflection, and through its looper the
        // thread that runs the scan.
        Thread scanThread = ((Handler) ReflectionHelpers.getField(tab(home), "backgroundHandler")).getLooper().getThread();
        click(home, R.id.settings_button);
        // Waits at most two seconds for the thread to end after the tab is left.
        scanThread.join(2000);
        assertFalse(scanThread.isAlive());
    }

    @Test
    public void leavingTheSettingsTabCancelsItsVersionTapTimer() {
        AppCompatActivity home = openSettings();
        // Leaving the tab should cancel this timer. Scheduling on a cancelled java.util.Timer
        // throws IllegalStateException, so reaching fail means the timer is still live.
        Timer timer = ReflectionHelpers.getField(tab(home), "touchTimer");
        click(home, R.id.profile_button);
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the version tap timer still runs");
        } catch (IllegalStateException cancelled) {
            // Cancelled with its fragment.
        }
    }

    @Test
    public void theGalleryTabKeepsOneGalleryWhenItsViewIsMadeAgain() {
        AppCompatActivity home = openHome();
        Fragment profile = tab(home);
        // Detach and attach tear down and rebuild the tab's view while keeping the fragment, so
        // the gallery child must not be added a second time.
        home.getSupportFragmentManager().beginTransaction().detach(profile).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(profile).commitNow();
        idle();
        assertEquals(1, profile.getChildFragmentManager().getFragments().size());
        assertTrue(profile.getChildFragmentManager().getFragments().get(0).isVisible());
    }

    @Test
    public void aRecreatedHomeShowsOneGalleryTab() {
        AppStart.startFromLauncher().findViewById(R.id.login_skip_button).performClick();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, nextStarted()).setup();
        // Recreation restores fragments from saved state; Home must not add another tab on top of
        // them, and the tab must not add another gallery.
        home.recreate();
        idle();
        List<Fragment> tabs = home.get().getSupportFragmentManager().getFragments();
        assertEquals(1, tabs.size());
        assertEquals(1, tabs.get(0).getChildFragmentManager().getFragments().size());
    }

    @Test
    public void sharedLinkDownloadsThePhotoAndOpensIt() throws Exception {
        openHome();
        // The shared item is put under the app's files directory at storage-bucket/shares, and its
        // size is compared with the downloaded copy at the end.
        File shared = new File(app().getFilesDir(), "storage-bucket/shares/p1.jpg");
        shared.getParentFile().mkdirs();
        Files.copy(Device.file("p1.jpg").toPath(), shared.toPath());
        AppStart.start(new Intent(app(), HomeActivity.class)
                .putExtra(HomeActivity.INTENT_EXTRA_SHARED_MEDIA_ID, "p1.jpg"));
        // The download runs off the main thread, so the test waits for the player launch to be
        // recorded; peek leaves the intent for nextStarted.
        Device.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);

        Intent player = nextStarted();
        assertEquals(SphericalPlayerActivity.class.getName(), player.getComponent().getClassName());
        Bundle media = player.getBundleExtra("bundle_video");
        // Shared images are saved in the public DCIM folder under lyfieview and open as type 1.
        File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "lyfieview/p1.jpg");
        assertEquals(downloaded.getPath(), media.getString("path"));
        assertEquals(1, media.getInt("type"));
        assertEquals(shared.length(), downloaded.length());
    }

    @Test
    public void sharedLinkToAMissingItemTellsTheUser() throws Exception {
        openHome();
        AppStart.start(new Intent(app(), HomeActivity.class)
                .putExtra(HomeActivity.INTENT_EXTRA_SHARED_MEDIA_ID, "gone.mp4"));
        // The missing item fails asynchronously, so the test waits for the toast.
        Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Exception downloading file"));
        // The latest dialog is closed again, and no partial file is left in Movies/lyfieview.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "lyfieview/gone.mp4").exists());
    }

    @Test
    public void facebookRowWhileSignedOutStartsFacebookLogin() throws Exception {
        Device.installPlayServices();
        AppCompatActivity home = openSettings();
        // With Play services installed, tapping the row while signed out shows a dialog and starts
        // Facebook's login activity for a result.
        click(home, R.id.facebook_layout);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void facebookRowWhileSignedInAsksThenSignsOutToTheLoginScreen() throws Exception {
        signIn("ann@example.com");
        // Home is started directly after signing in, without going through the launcher and the
        // login screen.
        AppCompatActivity home = (AppCompatActivity) AppStart.start(new Intent(app(), HomeActivity.class));
        click(home, R.id.settings_button);
        assertEquals("ann@example.com", text(home, R.id.facebook_email));

        click(home, R.id.facebook_layout);
        assertEquals("Do you want to log out of Facebook?", shadowOf(dialog()).getMessage());
        // Confirming clears both the Firebase user and the Facebook token, starts the login screen
        // and finishes Home.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void youtubeRowPicksAnAccountAndSignsOut() throws Exception {
        Device.installPlayServices();
        AppCompatActivity home = openSettings();
        click(home, R.id.youtube_layout);
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // The account picker's reply is faked with the chosen account name.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@gmail.com"));
        assertEquals("ann@gmail.com", text(home, R.id.youtube_email));
        // A second tap on the signed-in row asks for confirmation; answering yes shows Sign in
        // again and clears the stored account.
        click(home, R.id.youtube_layout);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sign in", text(home, R.id.youtube_email));
        assertNull(preferences().getYouTubeAccountName());
    }

    @Test
    public void viewfinderRowRoundTripsThroughItsScreen() {
        AppCompatActivity home = openSettings();
        // Picks flat fullscreen on the viewfinder screen; both the row label and the stored enum
        // follow it.
        roundTrip(home, R.id.viewfinder_layout, R.id.flatfullscreen_layout);
        assertEquals("Flat fullscreen", text(home, R.id.viewfinder_setting));
        assertEquals(RecorderActivity.ViewfinderType.FLAT_FULLSCREEN, preferences().getViewfinderType());
    }

    @Test
    public void fiveVersionTapsRevealTheFpsAndTimerRows() {
        AppCompatActivity home = openSettings();
        assertEquals("1.0.0 (1)", text(home, R.id.version_setting));
        // The hidden rows are checked before each of the five taps, so they must stay hidden
        // through the fourth tap and appear only after the fifth.
        for (int i = 0; i < 5; i++) {
            assertEquals(View.GONE, home.findViewById(R.id.fps_layout).getVisibility());
            click(home, R.id.version_layout);
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.fps_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.timer_layout).getVisibility());

        // The minimum frame-rate choice gives 15 FPS, and the maximum timer choice gives 90 S.
        roundTrip(home, R.id.fps_layout, R.id.min_fps_layout);
        assertEquals("15 FPS", text(home, R.id.fps_setting));
        roundTrip(home, R.id.timer_layout, R.id.max_timer_layout);
        assertEquals("90 S", text(home, R.id.timer_setting));
    }

    @Test
    public void loadingScreenRowTakesAPickedPictureAndBackToDefault() throws Exception {
        File picked = Device.file("Pictures/mine.jpg");
        AppCompatActivity home = openSettings();
        click(home, R.id.loading_screen_layout);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        Activity screen = AppStart.start(request.intent);
        click(screen, R.id.custom_loading_screen_layout);
        // The loading screen starts its own picker for a result. The test answers it with the
        // picked file's Uri, then forwards the loading screen's result to Home.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picked)));
        shadowOf(home).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("Custom", text(home, R.id.loading_screen_setting));
        // The stored picture has the picked file's length, and choosing Default afterwards clears
        // it to null.
        assertEquals(picked.length(), preferences().getCustomCameraLoadingPicture().length());
        roundTrip(home, R.id.loading_screen_layout, R.id.default_loading_screen_layout);
        assertEquals("Default", text(home, R.id.loading_screen_setting));
        assertNull(preferences().getCustomCameraLoadingPicture());
    }

    @Test
    public void switchesStoreTheWatermarkAndFacebookPopupChoices() {
        AppCompatActivity home = openSettings();
        // One tap on each switch turns it on and stores true.
        click(home, R.id.lyfie_watermark_switch);
        click(home, R.id.facebook_popup_switch);
        assertTrue(preferences().showWatermark());
        assertTrue(preferences().shouldHideFacebookDialogAfterRecord());

        // "Don't show again" on the popup, then the Settings tab again: the choice stays.
        preferences().setHideFacebookDialogAfterRecord(false);
        click(home, R.id.profile_button);
        click(home, R.id.settings_button);
        // The reopened tab reads the switch state from storage, so the switch shows unchecked and
        // the stored false is not overwritten.
        assertFalse(preferences().shouldHideFacebookDialogAfterRecord());
        assertFalse(((SwitchCompat) home.findViewById(R.id.facebook_popup_switch)).isChecked());
    }
}
