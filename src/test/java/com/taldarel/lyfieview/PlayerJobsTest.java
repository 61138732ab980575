/*
 * Robolectric tests for SphericalPlayerActivity: opening a video or photo from intent extras,
 * playing, view and look-around modes, the storage permission, the cardboard round trip, the
 * filter result dialog, delete, the picker when no media is given, recreation and back. Playback
 * time follows the main looper clock, which idle advances. Position and length are read from the
 * seek bar, whose max is the clip length in milliseconds. The static helpers are also used by
 * LegacyScreensTest, so their behavior is shared by both test classes.
 */
package com.taldarel.lyfieview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.vr.sdk.widgets.common.VrWidgetView;
import com.taldarel.lyfieview.data.AppPreferences;
import com.taldarel.lyfieview.legacy.usbcamera.PhotoCardboardActivity;
import com.taldarel.lyfieview.legacy.usbcamera.SphericalPlayerActivity;
import com.taldarel.lyfieview.legacy.usbcamera.VideoCardboardActivity;
import com.taldarel.lyfieview.ui.screens.EditVideoActivity;
import com.taldarel.lyfieview.ui.screens.filter.PhotoFilterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** SphericalPlayerActivity with its SphericalMediaPlayer, and the cardboard viewers it hands over to. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlayerJobsTest {
    /**
     * A 5000 ms clip on disk. It is in the media store only for tests that add it.
     */
    private File video;

    @Before
    public void setUp() throws Exception {
        Device.freshProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // At 5000 ms the clip is longer than the 2000 ms of playback that several tests run before
        // checking a kept position.
        video = Device.video("Movies/lyfieview/clip.mp4", 5000);
    }

    /**
     * The player reads the file from the "bundle_video" extra under "path" and "type". The
     * cardboard viewers hand back the same shape, as the round-trip tests check.
     */
    static Intent playerIntent(File file, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("path", file.getAbsolutePath());
        bundle.putInt("type", type);
        return new Intent(RuntimeEnvironment.getApplication(), SphericalPlayerActivity.class).putExtra("bundle_video", bundle);
    }

    /**
     * Idles 300 ms after starting so the work the player posts during start has run before any
     * view is read.
     */
    static SphericalPlayerActivity open(Intent intent) {
        SphericalPlayerActivity player = (SphericalPlayerActivity) AppStart.start(intent);
        idle(300);
        return player;
    }

    SphericalPlayerActivity openVideo() {
        return open(playerIntent(video, SphericalPlayerActivity.MEDIA_VIDEO));
    }

    static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Advances the main looper clock by ms and runs every task due by then. idle(0) runs only what
     * is already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Idles for 0 ms after the click so the handler's posted work has run before assertions.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /**
     * Returns the resource id the ImageView's drawable was loaded from, so icons are compared to
     * R.drawable ids.
     */
    static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The seek bar's progress is the playback position in ms. For example, 1000 ms of play gives
     * about 1000.
     */
    static int position(Activity player) {
        return ((SeekBar) player.findViewById(R.id.seek_bar)).getProgress();
    }

    @Test
    public void videoOpensPausedWithItsLengthAndPlaysOnOneTap() {
        SphericalPlayerActivity player = openVideo();
        assertEquals(5000, ((SeekBar) player.findViewById(R.id.seek_bar)).getMax());
        assertEquals("00:05", ((TextView) player.findViewById(R.id.duration)).getText().toString());
        assertEquals(View.GONE, shown(player, R.id.filter_button));
        idle(1000);
        assertEquals(0, position(player));

        click(player, R.id.play_pause_button);
        idle(1000);
        assertEquals(R.drawable.ic_white_video_pause, icon(player, R.id.play_pause_button));
        // At least 900, not 1000, allows for progress updating on an interval rather than every
        // millisecond.
        assertTrue(position(player) >= 900);

        // Edit stops the player; one tap then plays again.
        click(player, R.id.edit_button);
        // Edit passes the file's absolute path to EditVideoActivity. The frozen position over the
        // next second shows the player stopped.
        Intent edit = shadowOf(player).getNextStartedActivity();
        assertEquals(EditVideoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), edit.getStringExtra("com.taldarel.lyfieview.ui.screens.EditVideoActivity.ExtraFilePath"));
        int stoppedAt = position(player);
        idle(1000);
        assertEquals(stoppedAt, position(player));
        click(player, R.id.play_pause_button);
        idle(1000);
        assertTrue(position(player) > stoppedAt);
    }

    @Test
    public void playbackEndRewindsAndShowsPlay() {
        SphericalPlayerActivity player = openVideo();
        click(player, R.id.play_pause_button);
        // 6000 ms passes the 5000 ms end. The player rewinds to 0 and shows the play icon.
        idle(6000);
        assertEquals(0, position(player));
        assertEquals(R.drawable.ic_white_video_play, icon(player, R.id.play_pause_button));
    }

    @Test
    public void viewModesSwitchTheViewAndItsIcon() {
        SphericalPlayerActivity player = openVideo();
        // The current-mode control opens the mode chooser, and choosing a mode closes it and
        // updates the current-mode icon.
        click(player, R.id.current_view_mode_layout);
        assertEquals(View.VISIBLE, shown(player, R.id.switching_view_mode_layout));
        click(player, R.id.btn_little_planet);
        assertEquals(View.GONE, shown(player, R.id.switching_view_mode_layout));
        assertEquals(R.drawable.ic_white_littileplanet, icon(player, R.id.img_current_view_mode));

        click(player, R.id.current_view_mode_layout);
        click(player, R.id.btn_globe);
        // After switching to the globe mode, a second of clock leaves the position above zero.
        idle(1000);
        assertTrue(position(player) > 0);

        click(player, R.id.current_view_mode_layout);
        click(player, R.id.btn_flat);
        // Flat mode shows the flat layout and video and makes the sphere INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, shown(player, R.id.flat_viewer_layout));
        assertEquals(View.INVISIBLE, shown(player, R.id.spherical_video_player));
        assertEquals(View.VISIBLE, shown(player, R.id.video_flat));
    }

    @Test
    public void touchAndMotionLookAroundSetTheirIconsAndTurnTheIndicator() {
        SphericalPlayerActivity player = openVideo();
        // Motion and touch each set their own icon. Choosing touch also resets motion to its
        // normal icon.
        click(player, R.id.layout_motion);
        assertEquals(R.drawable.ic_white_spherical_mode, icon(player, R.id.motion_icon));
        click(player, R.id.layout_touch);
        assertEquals(R.drawable.ic_white_drag_mode, icon(player, R.id.touch_icon));
        assertEquals(R.drawable.ic_white_spherical_mode_normal, icon(player, R.id.motion_icon));

        View sphere = player.findViewById(R.id.spherical_video_player);
        long t = SystemClock.uptimeMillis();
        // In touch mode a drag 100 px left, from x 300 to x 200, must turn the direction
        // indicator. assertNotEquals with a 0.1 delta needs the rotation to differ from 0 by more
        // than that.
        sphere.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        sphere.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 300, 0));
        sphere.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 300, 0));
        idle(0);
        assertNotEquals(0f, player.findViewById(R.id.img_indication).getRotation(), 0.1f);
    }

    @Test
    public void tapOnTheSphereHidesAndShowsTheControls() {
        SphericalPlayerActivity player = openVideo();
        // Each tap toggles the controls: the first hides the seek bar and the second shows it
        // again.
        tap(player.findViewById(R.id.spherical_video_player));
        assertEquals(View.GONE, shown(player, R.id.seek_bar));
        tap(player.findViewById(R.id.spherical_video_player));
        assertEquals(View.VISIBLE, shown(player, R.id.seek_bar));
    }

    static void tap(View view) {
        // Down and up at the same point 50 ms apart, so it reads as a tap rather than a drag. The
        // 1000 ms idle lets any delayed work from the tap run.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        idle(1000);
    }

    @Test
    public void withoutStoragePermissionItAsksAndToastsOnRefusal() {
        // With the permission denied, the player requests it at start.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SphericalPlayerActivity player = openVideo();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
        // The refusal is delivered by calling the callback directly with request code 1, which
        // must bring up the toast.
        player.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Access not granted for reading play_video file :(", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardboardRoundTripKeepsTheVideoPosition() throws Exception {
        // The clip is indexed here so the cardboard viewer can find it.
        Device.mediaStore().add("video", video, 5000);
        SphericalPlayerActivity player = openVideo();
        click(player, R.id.play_pause_button);
        idle(2000);
        // Cardboard finishes the player and hands over display mode 3 and the position. After 2000
        // ms of play, progressTime is at least 1900.
        click(player, R.id.btn_cardboard);
        assertTrue(player.isFinishing());
        Intent toCardboard = shadowOf(player).getNextStartedActivity();
        Bundle handed = toCardboard.getBundleExtra("bundle_video");
        assertEquals(3, handed.getInt("mRequireDisplayMode"));
        assertTrue(handed.getInt("progressTime") >= 1900);

        VideoCardboardActivity cardboard = (VideoCardboardActivity) AppStart.start(toCardboard);
        // The viewer sets its display mode asynchronously, so the test waits for mode 3 before
        // tapping it.
        Device.waitFor(() -> ((VrWidgetView) cardboard.findViewById(R.id.video_view)).getDisplayMode() == 3);
        ((VrWidgetView) cardboard.findViewById(R.id.video_view)).performClick();
        idle(0);
        // Tapping the viewer returns to the player as a video. The reopened player starts paused
        // on the play icon, and 100 ms of play lands at 1900 or more, so it resumed from the
        // handed position rather than 0.
        Intent back = shadowOf(cardboard).getNextStartedActivity();
        assertTrue(cardboard.isFinishing());
        assertEquals(SphericalPlayerActivity.MEDIA_VIDEO, back.getBundleExtra("bundle_video").getInt("type", -1));

        SphericalPlayerActivity again = open(back);
        assertEquals(R.drawable.ic_white_video_play, icon(again, R.id.play_pause_button));
        click(again, R.id.play_pause_button);
        idle(100);
        assertTrue(position(again) >= 1900);
    }

    @Test
    public void photoCardboardShowsThePictureAndReturnsAsPhoto() throws Exception {
        File photo = Device.file("DCIM/lyfieview/pic.jpg");
        SphericalPlayerActivity player = open(playerIntent(photo, SphericalPlayerActivity.MEDIA_PHOTO));
        // A photo hides the edit button, and cardboard goes to PhotoCardboardActivity.
        assertEquals(View.GONE, shown(player, R.id.edit_button));
        click(player, R.id.btn_cardboard);
        Intent toCardboard = shadowOf(player).getNextStartedActivity();
        assertEquals(PhotoCardboardActivity.class.getName(), toCardboard.getComponent().getClassName());

        Activity cardboard = AppStart.start(toCardboard);
        Device.waitFor(() -> ((VrWidgetView) cardboard.findViewById(R.id.pano_view)).getDisplayMode() == 3);
        ((VrWidgetView) cardboard.findViewById(R.id.pano_view)).performClick();
        idle(0);
        // The photo viewer answers under the same "bundle_video" key, keeping the path and the
        // MEDIA_PHOTO type.
        Bundle back = shadowOf(cardboard).getNextStartedActivity().getBundleExtra("bundle_video");
        assertEquals(photo.getAbsolutePath(), back.getString("path"));
        assertEquals(SphericalPlayerActivity.MEDIA_PHOTO, back.getInt("type"));
    }

    @Test
    public void filteredPhotoOffersFacebookUntilDontShowAgain() throws Exception {
        File photo = Device.file("DCIM/lyfieview/pic.jpg");
        File filtered = Device.file("DCIM/lyfieview/pic_filtered.jpg");
        SphericalPlayerActivity player = open(playerIntent(photo, SphericalPlayerActivity.MEDIA_PHOTO));
        AppPreferences preferences = new AppPreferences(player.getSharedPreferences("com.taldarel.lyfieview", 0));
        // The stored flag is set to true before any filter result arrives.
        preferences.setHideFacebookDialogAfterRecord(true);

        click(player, R.id.filter_button);
        Intent filter = shadowOf(player).getNextStartedActivity();
        assertEquals(PhotoFilterActivity.class.getName(), filter.getComponent().getClassName());
        Intent result = new Intent().putExtra("com.taldarel.lyfieview.ui.screens.filter.PhotoFilterActivity.ExtraResultFilePath", filtered.getAbsolutePath());
        // A filter result carrying the filtered file's path shows the offer dialog even with the
        // flag true. Ticking its checkbox and pressing the negative button leaves the flag false.
        shadowOf(player).receiveResult(filter, Activity.RESULT_OK, result);
        idle(0);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.checkbox).performClick();
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(preferences.shouldHideFacebookDialogAfterRecord());

        // The number of shown dialogs is recorded so the second filter result can be seen to add
        // none.
        int shown = ShadowDialog.getShownDialogs().size();
        click(player, R.id.filter_button);
        shadowOf(player).receiveResult(shadowOf(player).getNextStartedActivity(), Activity.RESULT_OK, result);
        idle(0);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void deleteConfirmedRemovesTheFileAndRescans() {
        SphericalPlayerActivity player = openVideo();
        click(player, R.id.delete_button);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // Confirming deletes the file and finishes the player. The last broadcast sent is a media
        // scanner scan.
        assertFalse(video.exists());
        assertTrue(player.isFinishing());
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void withoutMediaItOpensThePickerAndPlaysThePick() throws Exception {
        // add returns the content Uri of the new row, which serves as the picked item.
        android.net.Uri picked = Device.mediaStore().add("video", video, 5000);
        // With no bundle the player starts an ACTION_PICK. The picked row then sets a 5000 ms
        // length after 300 ms.
        SphericalPlayerActivity player = open(new Intent(RuntimeEnvironment.getApplication(), SphericalPlayerActivity.class));
        Intent pick = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(player).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        idle(300);
        assertEquals(5000, ((SeekBar) player.findViewById(R.id.seek_bar)).getMax());
        // The pick is held as an opened video: its controls, and the file that Edit takes.
        for (int id : new int[]{R.id.play_pause_button, R.id.seek_bar, R.id.duration, R.id.edit_button}) {
            assertEquals(View.VISIBLE, shown(player, id));
        }
        assertEquals(View.GONE, shown(player, R.id.filter_button));
        click(player, R.id.edit_button);
        // Edit receives the file path behind the content row, not the Uri itself.
        assertEquals(video.getAbsolutePath(), shadowOf(player).getNextStartedActivity()
                .getStringExtra("com.taldarel.lyfieview.ui.screens.EditVideoActivity.ExtraFilePath"));
    }

    @Test
    public void rotationKeepsThePosition() {
        // Built through a controller so recreate can rebuild the activity as a rotation would.
        ActivityController<SphericalPlayerActivity> controller = Robolectric.buildActivity(SphericalPlayerActivity.class,
                playerIntent(video, SphericalPlayerActivity.MEDIA_VIDEO)).setup();
        idle(300);
        click(controller.get(), R.id.play_pause_button);
        idle(2000);
        controller.recreate();
        idle(300);
        // After 2000 ms of play and a recreate, 100 ms more play lands at 1900 or more, so the
        // position survived.
        click(controller.get(), R.id.play_pause_button);
        idle(100);
        assertTrue(position(controller.get()) >= 1900);
    }

    @Test
    public void backPausesAndCloses() {
        SphericalPlayerActivity player = openVideo();
        click(player, R.id.play_pause_button);
        // The back control pauses playback, shown by the play icon, and finishes the player.
        click(player, R.id.layout_back);
        assertTrue(player.isFinishing());
        assertEquals(R.drawable.ic_white_video_play, icon(player, R.id.play_pause_button));
    }
}
