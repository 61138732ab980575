/*
 * Robolectric tests for the legacy album, its no-plugin USB mode, the legacy share screen, the
 * picture screen, the player's end-of-playback controls and both cardboard viewers. Each test
 * drives a screen through clicks and then reads the views, started intents or files on disk. The
 * tests rely on the files that setUp creates: one video indexed in the media store, one video left
 * out of the index, and one picture with a newer modification time. The static helpers start the
 * album, build grid rows and tap action bar buttons. PlayerJobsTest reuses them, and they reuse
 * its main-looper helpers in turn.
 */
package com.taldarel.lyfieview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.vr.sdk.widgets.video.VrVideoView;
import com.taldarel.lyfieview.legacy.usbcamera.AlbumViewActivity;
import com.taldarel.lyfieview.legacy.usbcamera.PhotoCardboardActivity;
import com.taldarel.lyfieview.legacy.usbcamera.ShareDialogActivity;
import com.taldarel.lyfieview.legacy.usbcamera.ShowPicture;
import com.taldarel.lyfieview.legacy.usbcamera.SphericalPlayerActivity;
import com.taldarel.lyfieview.legacy.usbcamera.VideoCardboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The legacy album (with its no-plugin USB mode), the legacy share screen, the picture screen, the player's controls and the cardboard viewers. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LegacyScreensTest {
    /**
     * The 125-second clip, the only file that setUp adds to the media store rows.
     */
    private File video;
    private File picture;

    @Before
    public void setUp() throws Exception {
        Device.freshProcess();
        // Granted before any screen starts so the album and player can read media. The refused
        // case is covered in PlayerJobsTest.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Device.MediaRows media = Device.mediaStore();
        // The duration given here (125000 ms) is the same one given to the media store row below,
        // so the album shows the expected length.
        video = Device.video("Movies/lyfieview/clip.mp4", 125000);
        // The video's modification time is older than the picture's (1_000_000_000 ms vs
        // 2_000_000_000 ms), so a newest-first list puts the picture at position 0 and the clip at
        // 1.
        video.setLastModified(1_000_000_000L);
        media.add("video", video, 125000);
        // This file exists on disk but has no media store row. The album's count of 2 shows it is
        // left out, and the video cardboard test loads it by path.
        Device.file("Movies/lyfieview/not-indexed.mp4");
        picture = Device.file("DCIM/lyfieview/pic.jpg");
        picture.setLastModified(2_000_000_000L);
    }

    /**
     * setClass changes the caller's intent in place, so each call passes a new Intent.
     */
    static AlbumViewActivity album(Intent intent) {
        return (AlbumViewActivity) AppStart.start(intent.setClass(RuntimeEnvironment.getApplication(), AlbumViewActivity.class));
    }

    /**
     * Asks the adapter for a fresh view with no convertView, so the row reflects the adapter's
     * current data even after a sort or delete. The view is not attached to the grid.
     */
    static View row(AlbumViewActivity album, int position) {
        GridView grid = album.findViewById(R.id.albumViewGrid);
        return grid.getAdapter().getView(position, null, grid);
    }

    static String name(AlbumViewActivity album, int position) {
        return ((TextView) row(album, position).findViewById(R.id.name)).getText().toString();
    }

    /**
     * Idles the main looper for 0 ms afterwards so work the click posts runs before the test
     * asserts.
     */
    static void headerClick(AlbumViewActivity album, int id) {
        album.getSupportActionBar().getCustomView().findViewById(id).performClick();
        PlayerJobsTest.idle(0);
    }

    /**
     * Worked example: 125000 ms is 125 s, which is 2 min 5 s, shown as "02:05". The picture row
     * keeps its duration area INVISIBLE, so the area still takes space but shows nothing. One tap
     * on sort reverses the order and puts the clip first.
     */
    @Test
    public void albumListsIndexedVideosAndPicturesNewestFirstAndSortFlipsIt() {
        AlbumViewActivity album = album(new Intent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, album.getRequestedOrientation());
        assertEquals(2, ((GridView) album.findViewById(R.id.albumViewGrid)).getAdapter().getCount());
        assertEquals("pic.jpg", name(album, 0));
        assertEquals(View.INVISIBLE, row(album, 0).findViewById(R.id.duration_layout).getVisibility());
        assertEquals("clip.mp4", name(album, 1));
        assertEquals("02:05", ((TextView) row(album, 1).findViewById(R.id.duration)).getText().toString());
        assertEquals(View.VISIBLE, row(album, 1).findViewById(R.id.playbtn).getVisibility());

        headerClick(album, R.id.sortBtn);
        assertEquals("clip.mp4", name(album, 0));
    }

    @Test
    public void albumOpensWhenAFolderCannotBeListed() throws Exception {
        File folder = picture.getParentFile();
        assertTrue(picture.delete() && folder.delete());
        Device.file("DCIM/lyfieview");
        AlbumViewActivity album = album(new Intent());
        assertEquals(1, ((GridView) album.findViewById(R.id.albumViewGrid)).getAdapter().getCount());
        assertEquals("clip.mp4", name(album, 0));
    }

    @Test
    public void tappingAPictureOpensItInThePlayerAsAPhoto() {
        AlbumViewActivity album = album(new Intent());
        GridView grid = album.findViewById(R.id.albumViewGrid);
        grid.performItemClick(row(album, 0), 0, 0);
        assertTrue(album.isFinishing());

        SphericalPlayerActivity player = PlayerJobsTest.open(shadowOf(album).getNextStartedActivity());
        assertTrue(shadowOf(player).getNextStartedActivity() == null);
        assertEquals(View.VISIBLE, PlayerJobsTest.shown(player, R.id.filter_button));
        assertEquals(View.GONE, PlayerJobsTest.shown(player, R.id.play_pause_button));
    }

    @Test
    public void playerShowsEveryVideoControlAgainWhenPlaybackEnds() throws Exception {
        File clip = Device.video("Movies/lyfieview/short.mp4", 2000);
        SphericalPlayerActivity player = PlayerJobsTest.open(PlayerJobsTest.playerIntent(clip, SphericalPlayerActivity.MEDIA_VIDEO));
        PlayerJobsTest.click(player, R.id.play_pause_button);
        assertEquals(View.GONE, PlayerJobsTest.shown(player, R.id.seek_bar));
        PlayerJobsTest.idle(3000);
        for (int id : new int[]{R.id.play_pause_button, R.id.seek_bar, R.id.current_time, R.id.duration, R.id.layout_touch, R.id.layout_motion}) {
            assertEquals(View.VISIBLE, PlayerJobsTest.shown(player, id));
        }
    }

    @Test
    public void longPressSelectsAndDeleteRemovesTheSelectedFiles() {
        AlbumViewActivity album = album(new Intent());
        GridView grid = album.findViewById(R.id.albumViewGrid);
        View deleteButton = album.getSupportActionBar().getCustomView().findViewById(R.id.deleteBtn);
        grid.getOnItemLongClickListener().onItemLongClick(grid, row(album, 0), 0, 0);
        assertEquals(View.VISIBLE, deleteButton.getVisibility());
        assertEquals(View.VISIBLE, row(album, 0).findViewById(R.id.checkbox).getVisibility());

        headerClick(album, R.id.deleteBtn);
        // The same popup view is looked up once and reused for the second round below.
        ViewGroup popup = album.findViewById(R.id.deletepopup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        // OK removes only the selected picture: the grid drops to the clip alone and the delete
        // button hides again.
        button(popup, R.string.dlg_ok).performClick();
        assertFalse(picture.exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.INVISIBLE, deleteButton.getVisibility());

        // The second round selects the clip and cancels. The file stays, but the selection still
        // ends, so the delete button is hidden.
        grid.getOnItemLongClickListener().onItemLongClick(grid, row(album, 0), 0, 0);
        headerClick(album, R.id.deleteBtn);
        button(popup, R.string.dlg_cancel).performClick();
        assertTrue(video.exists());
        assertEquals(View.INVISIBLE, deleteButton.getVisibility());
    }

    /** The popup's button that shows the text. */
    static View button(View popup, int text) {
        // Collects every view under the popup whose text equals the string resource. get(0) throws
        // if none matches, which fails the test.
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        popup.findViewsWithText(found, popup.getResources().getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void noPluginModeShowsTheHintThenClosesWhenTheCameraConnects() {
        Bundle noPlugin = new Bundle();
        noPlugin.putBoolean("no_plugin", true);
        AlbumViewActivity album = album(new Intent().putExtra("bundle", noPlugin));
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        // Ticking "never show again" before OK is what stores mNeverShowAgain as true in
        // "settings_prf".
        hint.findViewById(R.id.never_show_again).performClick();
        hint.findViewById(R.id.dialog_button_ok).performClick();
        assertFalse(hint.isShowing());
        assertTrue(album.getSharedPreferences("settings_prf", 0).getBoolean("mNeverShowAgain", false));

        // Device.camera attaches a camera at that device path. After idling, the album has
        // finished in response.
        Device.camera("/dev/bus/usb/001/002", true);
        PlayerJobsTest.idle(0);
        assertTrue(album.isFinishing());
    }

    @Test
    public void photoCardboardLeftWhileDecodingKeepsItsShutDownViewEmpty() throws Exception {
        java.util.List<Runnable> loads = new java.util.ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Bundle bundle = new Bundle();
        bundle.putString("path", picture.getAbsolutePath());
        ActivityController<PhotoCardboardActivity> controller = Robolectric.buildActivity(PhotoCardboardActivity.class,
                new Intent().putExtra("bundle_photo", bundle)).setup();
        // The decode runs to completion off the main thread, and the activity is destroyed before
        // the main looper idles. So anything the task posts back runs only after destroy, and the
        // pano view's first ImageView must then hold no drawable.
        Thread decode = new Thread(loads.get(0));
        decode.start();
        decode.join();
        controller.pause().stop().destroy();
        PlayerJobsTest.idle(0);
        ViewGroup pano = controller.get().findViewById(R.id.pano_view);
        assertNull(((ImageView) pano.getChildAt(0)).getDrawable());
    }

    @Test
    public void videoCardboardLoadsAVideoTheMediaStoreLacks() throws Exception {
        // The not-indexed clip has no media store row. Its only known duration is the 4000 ms
        // registered with the metadata retriever shadow for its file Uri.
        File notIndexed = new File(video.getParentFile(), "not-indexed.mp4");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(notIndexed)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Bundle bundle = new Bundle();
        bundle.putString("path", notIndexed.getAbsolutePath());
        Activity cardboard = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), VideoCardboardActivity.class).putExtra("bundle_video", bundle));
        VrVideoView view = cardboard.findViewById(R.id.video_view);
        // Loading is asynchronous, so the test waits for any duration first. The exact 4000 shows
        // the length came from the retriever.
        Device.waitFor(() -> view.getDuration() > 0);
        assertEquals(4000, view.getDuration());
    }

    @Test
    public void shareScreenPicksAVideoAndOffersItToOtherApps() throws Exception {
        // Device.installYouTube is called before the screen starts; the chooser that follows wraps
        // the send intent checked below.
        Device.installYouTube();
        Uri row = Uri.parse("content://media/external/video/media/1");
        ActivityController<ShareDialogActivity> controller = Robolectric.buildActivity(ShareDialogActivity.class).setup();
        Intent pick = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("video/*", pick.getType());
        // Pause, deliver the result, then resume: the same order as coming back from the picker.
        // The next started activity is then a chooser whose EXTRA_INTENT is an ACTION_SEND
        // carrying the picked row's Uri.
        controller.pause();
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
        controller.resume();

        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(row, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void pictureScreenSharesThePictureThroughTheAppsFileProvider() throws Exception {
        Device.installSendTarget("com.example.photos", "image/*");
        Bundle bundle = new Bundle();
        bundle.putString("pic", picture.getAbsolutePath());
        Activity show = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), ShowPicture.class).putExtra("bundle_pic", bundle));
        show.findViewById(R.id.shareBtn).performClick();

        // The chooser's EXTRA_INTENT is the send intent. Its stream is a content Uri under the
        // app's provider authority with a "dcim" path root, not a file Uri. The read-grant flag
        // lets the receiving app open it.
        Intent send = shadowOf(show).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.taldarel.lyfieview.provider/dcim/pic.jpg", shared.toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
