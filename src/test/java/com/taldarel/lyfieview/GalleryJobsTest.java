/*
 * Robolectric tests for the Profile tab's media gallery, the standalone gallery, the share sheets
 * and the flat image viewer, driven through the real activities. Every test starts from the same
 * seeded storage: a photo, a video indexed in the media store with a 65.4 second duration, and a
 * text file that the gallery must leave out. Grids are read through their adapters only after
 * waiting for the asynchronous load to reach an expected count. Started activities are checked by
 * popping the intents Robolectric records instead of launching. Navigation, clicks, dialog answers
 * and main-looper draining come from HomeJobsTest's static helpers.
 */
package com.taldarel.lyfieview;

import static com.taldarel.lyfieview.HomeJobsTest.answer;
import static com.taldarel.lyfieview.HomeJobsTest.app;
import static com.taldarel.lyfieview.HomeJobsTest.click;
import static com.taldarel.lyfieview.HomeJobsTest.dialog;
import static com.taldarel.lyfieview.HomeJobsTest.idle;
import static com.taldarel.lyfieview.HomeJobsTest.nextStarted;
import static com.taldarel.lyfieview.HomeJobsTest.openHome;
import static com.taldarel.lyfieview.HomeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldarel.lyfieview.legacy.usbcamera.SphericalPlayerActivity;
import com.taldarel.lyfieview.ui.screens.FlatImageViewer;
import com.taldarel.lyfieview.ui.screens.StandaloneGallery;
import com.taldarel.lyfieview.ui.screens.fullsharing.CustomShareDialog;
import com.taldarel.lyfieview.ui.screens.home.HomeActivity;
import com.taldarel.lyfieview.ui.views.GalleryFragment;
import com.taldarel.lyfieview.util.GalleryUtils;
import com.taldarel.lyfieview.util.SystemGalleryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The Profile tab, StandaloneGallery, the share sheets and the flat image viewer. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GalleryJobsTest {
    /**
     * The seeded photo, which every newest-first grid below expects at position 1.
     */
    private File photo;
    /**
     * The seeded video, which every newest-first grid below expects at position 0.
     */
    private File video;

    @Before
    public void setUp() throws Exception {
        Device.freshProcess();
        photo = Device.file("DCIM/lyfieview/photo.jpg");
        // Backdates the photo so that, in newest-first order, it lands behind the video.
        photo.setLastModified(1_000_000_000L);
        video = Device.file("Movies/lyfieview/clip.mp4");
        // Indexes the video with a duration of 65400 ms. The same value is also registered with
        // the shadow metadata retriever under the Uri the media store returned, so the gallery
        // gets 65.4 s from either source.
        Uri indexed = Device.mediaStore().add("video", video, 65400);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app(), indexed),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65400");
        // A non-media file in the same folder; every grid count below is 2, so it must not be
        // listed.
        Device.file("Movies/lyfieview/notes.txt");
    }

    /**
     * The grid is filled asynchronously, so this waits for the adapter to reach count, then
     * asserts again so that a wait which ends short still fails here with both numbers shown.
     */
    private static GridView grid(AppCompatActivity activity, int count) throws InterruptedException {
        GridView grid = activity.findViewById(R.id.gallery_gridview);
        Device.waitFor(() -> grid.getAdapter().getCount() == count);
        assertEquals(count, grid.getAdapter().getCount());
        return grid;
    }

    /**
     * Builds a fresh cell for the position and passes it to performItemClick, which calls the
     * grid's item click listener as a real tap would.
     */
    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    /**
     * Fires an options-menu item by id through the menu Robolectric captured for the activity,
     * then drains the main looper so the handler's posted work has run before any assertion.
     */
    private static void menu(AppCompatActivity activity, int item) {
        shadowOf(activity).getOptionsMenu().performIdentifierAction(item, 0);
        idle();
    }

    /**
     * The gallery shows its selection count here, so the tests read it through the action bar
     * title.
     */
    private static String title(AppCompatActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void profileShowsTheSignedInUser() {
        // Signing in before Home starts lets the profile header show the display name signIn
        // writes, which is Ann whatever the email.
        HomeJobsTest.signIn("ann@example.com");
        AppCompatActivity home = (AppCompatActivity) AppStart.start(new Intent(app(), HomeActivity.class));
        assertEquals("Ann", text(home, R.id.username));
    }

    @Test
    public void galleryListsTheCapturedMediaNewestFirst() throws Exception {
        AppCompatActivity home = openHome();
        // A user who skipped sign-in gets no profile header, but the grid still lists both media
        // files.
        assertEquals(View.GONE, home.findViewById(R.id.profile_layout).getVisibility());
        GridView grid = grid(home, 2);

        View videoCell = grid.getAdapter().getView(0, null, grid);
        // 65400 ms is 65.4 s, shown as 00:01:05.
        assertEquals("00:01:05", ((TextView) videoCell.findViewById(R.id.video_duration)).getText().toString());
        // Cell 1 is the photo, so its duration label is hidden.
        assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.video_duration).getVisibility());
        ImageView thumbnail = grid.getChildAt(1).findViewById(R.id.imageview);
        // The wait ends when the thumbnail is no longer a ColorDrawable or if the photo
        // disappears; the next assertion rules out the second case, showing that loading the
        // thumbnail leaves the file in place.
        Device.waitFor(() -> !photo.exists() || !(thumbnail.getDrawable() instanceof ColorDrawable));
        assertTrue(photo.exists());
    }

    @Test
    public void tappingAnItemOpensItInThePlayer() throws Exception {
        AppCompatActivity home = openHome();
        // Position 0 is the newer item, the video.
        tap(grid(home, 2), 0);
        Intent player = nextStarted();
        assertEquals(SphericalPlayerActivity.class.getName(), player.getComponent().getClassName());
        Bundle media = player.getBundleExtra("bundle_video");
        assertEquals(video.getPath(), media.getString("path"));
        // Type 0 marks a video in the player's bundle; the photo tests below expect 1.
        assertEquals(0, media.getInt("type"));
    }

    @Test
    public void selectionModeCountsTheSelectedItemsUntilClosed() throws Exception {
        AppCompatActivity home = openHome();
        GridView grid = grid(home, 2);
        menu(home, R.id.menu_selection);
        // Selection mode starts with nothing selected and shows the date group bar.
        assertEquals("0 selected", title(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.gallery_date_group_container).getVisibility());

        tap(grid, 1);
        assertEquals("1 selected", title(home));
        click(home, R.id.btn_select_all_layout);
        assertEquals("2 selected", title(home));
        // After select-all, tapping the same cell twice toggles it off and back on, so the count
        // returns to 2.
        tap(grid, 0);
        tap(grid, 0);
        assertEquals("2 selected", title(home));

        // The home (up) item leaves selection mode and restores the tab title; reopening starts at
        // zero, so the earlier selection is not kept.
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertEquals("Profile", title(home));
        menu(home, R.id.menu_selection);
        assertEquals("0 selected", title(home));
    }

    @Test
    public void sharingSelectedPhotosHandsThemToFacebook() throws Exception {
        // Registers a Facebook share activity that accepts ACTION_SEND_MULTIPLE for images, so the
        // package manager can resolve the share intent to it.
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(facebook);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(facebook, filter);
        AppCompatActivity home = openHome();
        GridView grid = grid(home, 2);
        menu(home, R.id.menu_selection);
        menu(home, R.id.menu_gallery_share);
        // Sharing with nothing selected only shows a toast.
        assertEquals("No items selected.", ShadowToast.getTextOfLatestToast());

        tap(grid, 1);
        menu(home, R.id.menu_gallery_share);
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Multiple sharing");
        // The multiple-share sheet hides both the YouTube row and the other-apps section.
        assertEquals(View.GONE, sheet.getView().findViewById(R.id.youtube_layout).getVisibility());
        assertEquals(View.GONE, sheet.getView().findViewById(R.id.share_through_container).getVisibility());
        sheet.getView().findViewById(R.id.facebook_layout).performClick();
        idle();

        Intent share = nextStarted();
        assertEquals(facebook, share.getComponent());
        // Only the selected photo is sent, as a content Uri from the app's provider rather than a
        // file path.
        assertEquals(List.of(Uri.parse("content://com.taldarel.lyfieview.provider/dcim/photo.jpg")),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        // After sharing, selection mode ends and the sheet is dismissed.
        assertEquals("Profile", title(home));
        assertFalse(sheet.isAdded());
    }

    @Test
    public void deletingSelectedItemsRemovesTheFilesAfterConfirmation() throws Exception {
        AppCompatActivity home = openHome();
        GridView grid = grid(home, 2);
        menu(home, R.id.menu_selection);
        tap(grid, 1);
        menu(home, R.id.menu_gallery_delete);
        // The confirmation message carries the number of selected items.
        assertEquals("Delete 1 selected item(s)?", shadowOf(dialog()).getMessage());
        answer(DialogInterface.BUTTON_POSITIVE);

        // Only the selected photo is removed; the grid drops to one item and selection mode
        // closes.
        assertFalse(photo.exists());
        assertTrue(video.exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Profile", title(home));
    }

    @Test
    public void standaloneGalleryListsAndOpensTheMedia() throws Exception {
        AppCompatActivity gallery = (AppCompatActivity) AppStart.start(new Intent(app(), StandaloneGallery.class));
        // The standalone gallery lists the same two items in the same order, so position 1 is the
        // photo, sent with type 1.
        tap(grid(gallery, 2), 1);
        Bundle media = nextStarted().getBundleExtra("bundle_video");
        assertEquals(photo.getPath(), media.getString("path"));
        assertEquals(1, media.getInt("type"));
    }

    /** A host without an action bar, handed the items before the gallery's view exists. */
    @Test
    public void aGalleryGivenItsItemsEarlyInAHostWithoutActionBarShowsTheirDatesAndSelects() throws Exception {
        AppCompatActivity host = (AppCompatActivity) AppStart.start(new Intent(app(), FlatImageViewer.class).putExtra("path", photo.getPath()));
        GalleryFragment gallery = new GalleryFragment();
        // The item is handed over before the fragment is added, so the fragment's view has to pick
        // it up when the view is created.
        gallery.setItems(new ArrayList<>(List.of(new SystemGalleryItem(photo, SystemGalleryItem.MediaType.IMAGE, 0))));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gallery).commitNow();
        String date = GalleryUtils.getCreatedDate(photo);
        // With one item the first and last dates are equal, so the range header shows the same
        // date on both sides.
        assertEquals(date + " - " + date, text(host, R.id.txt_gallery_date_group));
        // Without an action bar there is no selection menu item, so the mode is switched on
        // through the fragment itself.
        gallery.changeMode(true);
        tap(grid(host, 1), 0);
        // After the tap, the select-all icon is identified by the drawable resource it was created
        // from.
        assertEquals(R.drawable.ic_purple_media_select_off,
                shadowOf(((ImageView) host.findViewById(R.id.img_select_all)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareSheetOffersOtherAppsButNotFacebookOrDrive() throws Exception {
        // Three apps accept text/plain sends; the sheet is expected to list only the third, the
        // one that is neither Facebook nor the Google docs package.
        Device.installSendTarget("com.facebook.katana", "text/plain");
        Device.installSendTarget("com.google.android.apps.docs", "text/plain");
        Device.installSendTarget("org.example.messenger", "text/plain");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The player is opened on the photo with storage read permission granted.
        SphericalPlayerActivity player = PlayerJobsTest.open(PlayerJobsTest.playerIntent(photo, SphericalPlayerActivity.MEDIA_PHOTO));
        click(player, R.id.share_button);

        View sheet = ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("Full Sharing Dialog")).getView();
        assertEquals(View.GONE, sheet.findViewById(R.id.youtube_layout).getVisibility());
        // Unlike the multiple-share sheet, this sheet shows the other-apps section.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.share_through_container).getVisibility());
        RecyclerView apps = sheet.findViewById(R.id.third_party_apps);
        assertEquals(1, apps.getAdapter().getItemCount());
        // The row label is the activity name the send target was installed with.
        assertEquals("org.example.messenger.Send",
                ((TextView) apps.getChildAt(0).findViewById(R.id.share_intent_label)).getText().toString());
    }

    @Test
    public void liveShareListReportsTheChosenAppAndItsButtonsClose() throws Exception {
        Device.installSendTarget("org.example.messenger", "text/plain");
        AppCompatActivity home = openHome();
        // Listener callbacks are recorded in order, so the last assertion checks both which events
        // fired and their sequence.
        List<String> heard = new ArrayList<>();
        CustomShareDialog share = new CustomShareDialog();
        share.setEventListener(new CustomShareDialog.EventListener() {
            public void onCancelShareClick() {
                heard.add("cancel");
            }

            public void onStartStreamButtonClick() {
                heard.add("start");
            }

            public void onShareItemClick(ResolveInfo resolveInfo) {
                heard.add(resolveInfo.activityInfo.packageName);
            }
        });
        share.show(home.getSupportFragmentManager(), "share");
        idle();
        RecyclerView apps = share.getView().findViewById(R.id.recycler_view_share);
        assertEquals(1, apps.getAdapter().getItemCount());
        // Choosing an app reports its package but keeps the dialog open.
        apps.getChildAt(0).performClick();
        assertTrue(share.isAdded());
        // The start-streaming button reports start and dismisses the dialog.
        share.getView().findViewById(R.id.btn_start_streaming).performClick();
        idle();
        assertFalse(share.isAdded());

        // The same instance is shown again to check that cancel also dismisses it.
        share.show(home.getSupportFragmentManager(), "share");
        idle();
        share.getView().findViewById(R.id.btn_cancel_sharing).performClick();
        idle();
        assertFalse(share.isAdded());
        assertEquals(List.of("org.example.messenger", "start", "cancel"), heard);
    }

    @Test
    public void flatImageViewerShowsThePictureAndHandsItToTheSphericalPlayer() throws Exception {
        Activity image = AppStart.start(new Intent(app(), FlatImageViewer.class).putExtra("path", photo.getPath()));
        // The decoded bitmap's width shows that the image file was actually loaded into the view.
        assertEquals(200, ((BitmapDrawable) ((ImageView) image.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
        // Going full screen hands the photo to the spherical player as type 1 and finishes the
        // viewer.
        click(image, R.id.layout_full_screen);
        Intent player = nextStarted();
        assertEquals(SphericalPlayerActivity.class.getName(), player.getComponent().getClassName());
        Bundle media = player.getBundleExtra("bundle_video");
        assertEquals(photo.getPath(), media.getString("path"));
        assertEquals(1, media.getInt("type"));
        assertTrue(image.isFinishing());
    }
}
