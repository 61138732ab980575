/*
 * Robolectric tests for the app's utility layer: the gallery scanner and selection helpers,
 * opening and sharing items, the shared-item download, panorama metadata and bitmap scaling,
 * duration formatting, analytics and deep-link lookups, the sensor rotation provider and two
 * legacy views. file() and items() build media as real files under emulated external storage, with
 * modification times fixed so that ordering can be asserted. Each test starts after
 * Device.freshProcess(). Asynchronous results, the download and the on-disk analytics queue, are
 * awaited with Device.waitFor polling a condition. Sensor input is fed straight through the
 * ShadowSensorManager, so the test sets event order and timestamps itself.
 */
package com.taldarel.lyfieview;

import static com.taldarel.lyfieview.CoreJobsTest.app;
import static com.taldarel.lyfieview.CoreJobsTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.taldarel.host.MediaScannerCallback;
import com.taldarel.lyfieview.legacy.progressviewslib.ArcProgressBar;
import com.taldarel.lyfieview.legacy.progressviewslib.utils.ProgressViewFactory;
import com.taldarel.lyfieview.legacy.progressviewslib.utils.ShapeType;
import com.taldarel.lyfieview.legacy.usbcamera.SphericalPlayerActivity;
import com.taldarel.lyfieview.legacy.widget.UVCCameraTextureView2;
import com.taldarel.lyfieview.util.BranchHelper;
import com.taldarel.lyfieview.util.FirebaseUtils;
import com.taldarel.lyfieview.util.GalleryUtils;
import com.taldarel.lyfieview.util.ImageUtils;
import com.taldarel.lyfieview.util.RotationProvider;
import com.taldarel.lyfieview.util.SegmentEventTracker;
import com.taldarel.lyfieview.util.SystemGalleryItem;
import com.taldarel.lyfieview.util.SystemGalleryItem.MediaType;
import com.taldarel.lyfieview.util.SystemGalleryScanner;
import com.taldarel.lyfieview.util.TimeFormatterUtils;
import com.taldarel.lyfieview.util.TimeFormatterUtils.Format;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Gallery scan, selection and sharing, shared-item download, pictures, formats, analytics, sensors. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilJobsTest {

    @Before
    public void setUp() {
        // Called before every test, so each one begins from the state Device.freshProcess() sets
        // up rather than from the previous test's leftovers.
        Device.freshProcess();
    }

    /**
     * Writes a 100x50 JPEG at the given path under external storage, creating parent folders, and
     * stamps its modification time in epoch milliseconds; for example 3000_000 is 3000 s after the
     * epoch.
     */
    static File file(String path, long modified) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Set only after the stream is closed, because writing the file would otherwise leave its
        // time at the moment of writing.
        file.setLastModified(modified);
        return file;
    }

    /**
     * Builds one gallery item per type, named by its list position so names stay unique: (IMAGE,
     * VIDEO, IMAGE) gives p0.jpg, v1.mp4 and p2.jpg. Videos go under Movies/lyfieview and images
     * under DCIM/lyfieview, all stamped with time 0.
     */
    static List<SystemGalleryItem> items(MediaType... types) throws Exception {
        List<SystemGalleryItem> items = new ArrayList<>();
        for (MediaType type : types) {
            String name = type == MediaType.VIDEO ? "Movies/lyfieview/v" + items.size() + ".mp4" : "DCIM/lyfieview/p" + items.size() + ".jpg";
            items.add(new SystemGalleryItem(file(name, 0), type, 0));
        }
        return items;
    }

    @Test
    public void galleryListsPlayableMediaNewestFirst() throws Exception {
        // Only clip.mp4 gets a media row; unscanned.mp4 exists on disk without one, and the
        // expected list leaves it out.
        Device.MediaRows mediaStore = Device.mediaStore();
        File clip = file("Movies/lyfieview/clip.mp4", 1000_000);
        Uri clipUri = mediaStore.add("video", clip, 2600);
        // Gives the retriever a duration for the clip's content URI, matching the 2600 ms in its
        // row.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app(), clipUri), MediaMetadataRetriever.METADATA_KEY_DURATION, "2600");
        file("Movies/lyfieview/unscanned.mp4", 4000_000);
        file("DCIM/lyfieview/new.jpg", 3000_000);
        // This text file is newer than every other file, yet the expected list drops it, so
        // non-media files must be skipped.
        file("DCIM/lyfieview/notes.txt", 5000_000);
        file("DCIM/lyfieview/old.png", 500_000);

        List<String> found = new ArrayList<>();
        new SystemGalleryScanner().getGalleryItems(app(), items -> {
            for (SystemGalleryItem item : items) {
                found.add(item.getFile().getName() + " " + item.getType() + " " + item.getDurationMillis());
            }
        });
        // Order follows modification time, newest first: new.jpg at 3000 s, clip.mp4 at 1000 s,
        // old.png at 500 s. The 2600 ms clip is expected back as 3000, and images carry duration
        // 0.
        assertEquals(Arrays.asList("new.jpg IMAGE 0", "clip.mp4 VIDEO 3000", "old.png IMAGE 0"), found);
    }

    @Test
    public void selectionRules() throws Exception {
        List<SystemGalleryItem> items = items(MediaType.IMAGE, MediaType.VIDEO);
        // With nothing selected the VIDEO check still passes. Together with the later cases, the
        // expectations fit a rule that every selected item has the given type, which holds
        // vacuously on an empty selection.
        assertTrue(GalleryUtils.isSelectedItemByMediaType(items, MediaType.VIDEO));
        items.get(0).setSelected(true);
        assertTrue(GalleryUtils.isSelectedItemByMediaType(items, MediaType.IMAGE));
        assertFalse(GalleryUtils.isSelectedItemByMediaType(items, MediaType.VIDEO));
        GalleryUtils.selectAllItems(items, true);
        assertEquals(2, GalleryUtils.getSelectedItemsCount(items));
        // Both items are now selected, one image and one video, so IMAGE no longer holds.
        assertFalse(GalleryUtils.isSelectedItemByMediaType(items, MediaType.IMAGE));

        Calendar march5 = Calendar.getInstance();
        // Only year, month and day are set; the time of day stays at the current clock, which the
        // expected string does not show.
        march5.set(2018, Calendar.MARCH, 5);
        // The expected format is the full month name, a comma and a two-digit day, with no year.
        assertEquals("March, 05", GalleryUtils.getCreatedDate(file("DCIM/lyfieview/d.jpg", march5.getTimeInMillis())));
    }

    @Test
    public void galleryItemOpensInThePlayer() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SystemGalleryItem video = items(MediaType.VIDEO).get(0);
        // Started from an activity, so the intent is recorded on that activity's shadow rather
        // than the application's.
        GalleryUtils.openSystemGalleryItem(home, video);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SphericalPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(video.getFile().toString(), started.getBundleExtra("bundle_video").getString("path"));
        // A video is expected with type 0 in the bundle.
        assertEquals(0, started.getBundleExtra("bundle_video").getInt("type"));
    }

    @Test
    public void selectedFilesGoToTheInstalledFacebookApp() throws Exception {
        List<SystemGalleryItem> items = items(MediaType.IMAGE, MediaType.VIDEO, MediaType.IMAGE);
        items.get(0).setSelected(true);
        items.get(1).setSelected(true);
        // Before any matching activity is registered, sharing reports false.
        assertFalse(GalleryUtils.shareFilesViaFacebook(app(), items));

        ComponentName composer = new ComponentName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(composer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        filter.addDataType("video/*");
        // Registers the composer for multi-send of images and videos, which lets the next call
        // find a target.
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(composer, filter);

        // Only items 0 and 1 are selected, so p2.jpg must not be sent.
        assertTrue(GalleryUtils.shareFilesViaFacebook(app(), items));
        Intent share = shadowOf(app()).getNextStartedActivity();
        assertEquals(composer, share.getComponent());
        assertEquals("video/*", share.getType());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_GRANT_READ_URI_PERMISSION;
        // The mask checks only that these three flags are set; the intent may carry other flags
        // too.
        assertEquals(flags, share.getFlags() & flags);
        List<Uri> sent = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Files are exposed through the app's content provider, with the DCIM and Movies folders
        // mapped to dcim and movies paths.
        assertEquals(Arrays.asList("content://com.taldarel.lyfieview.provider/dcim/p0.jpg",
                "content://com.taldarel.lyfieview.provider/movies/v1.mp4"), Arrays.asList(sent.get(0).toString(), sent.get(1).toString()));
    }

    @Test
    public void sharedItemDownloadsIntoTheGallery() throws Exception {
        File bucket = new File(app().getFilesDir(), "storage-bucket/shares");
        bucket.mkdirs();
        // Seeds 200_000 zero bytes under the app's files folder; the test expects a file of
        // exactly that length at the destination.
        Files.write(new File(bucket, "clip.mp4").toPath(), new byte[200_000]);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Single slot that the callback fills with the file on success or with the error
        // otherwise; the lambda can write into it because the array reference itself is
        // effectively final.
        Object[] result = new Object[1];
        List<Float> progress = new ArrayList<>();
        FirebaseUtils.fetchSharedMediaItem(home, "clip.mp4", (file, error) -> result[0] = file != null ? file : error, progress::add);
        // The fetch completes asynchronously, so the test polls until the callback has filled the
        // slot.
        Device.waitFor(() -> result[0] != null);
        // An .mp4 id is expected to land in the public Movies folder, under lyfieview.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "lyfieview/clip.mp4"), result[0]);
        assertEquals(200_000, ((File) result[0]).length());
        // The last progress report must be 1.0, the whole file.
        assertEquals(1.0f, progress.get(progress.size() - 1), 0f);
    }

    @Test
    public void failedOrOutsideDownloadsLeaveNothing() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        String[] error = new String[1];
        // gone.jpg was never seeded, so this download fails.
        FirebaseUtils.fetchSharedMediaItem(home, "gone.jpg", (file, message) -> error[0] = message, fraction -> { });
        Device.waitFor(() -> error[0] != null);
        assertTrue(error[0].startsWith("Exception downloading file: "));
        // No partial file may remain where a .jpg would have gone, in DCIM/lyfieview.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "lyfieview/gone.jpg").exists());

        // An id with a parent-folder segment is refused at once and the call returns null.
        // error[0] still held the earlier message, so the exact match shows the callback ran again
        // before the return.
        assertNull(FirebaseUtils.fetchSharedMediaItem(home, "../x.jpg", (file, message) -> error[0] = message, fraction -> { }));
        assertEquals("Invalid shared media id", error[0]);
    }

    @Test
    public void photoIsMarkedAsA360Panorama() throws Exception {
        File photo = file("DCIM/lyfieview/pano.jpg", 0);
        // The 2160 and 1080 go only into the XMP; the pixels stay 100 wide, as the last assertion
        // checks.
        ImageUtils.injectSphericalMetadata(photo.getPath(), 2160, 1080);
        String xmp = Sanselan.getXmpXml(photo);
        assertTrue(xmp.contains("<GPano:FullPanoWidthPixels>2160</GPano:FullPanoWidthPixels>"));
        assertTrue(xmp.contains("<GPano:CroppedAreaImageHeightPixels>1080</GPano:CroppedAreaImageHeightPixels>"));
        assertTrue(xmp.contains("<GPano:ProjectionType>equirectangular</GPano:ProjectionType>"));
        assertEquals(100, Sanselan.getImageInfo(photo).getWidth());
    }

    @Test
    public void photoThatIsNoJpegStaysWholeWhenItCannotBeMarked() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/lyfieview/pano.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] before = Files.readAllBytes(photo.toPath());
        // The PNG cannot be handled as a JPEG, so injection throws ImageReadException; the byte
        // comparison then checks that nothing was written before the failure.
        assertThrows(ImageReadException.class, () -> ImageUtils.injectSphericalMetadata(photo.getPath(), 2160, 1080));
        assertArrayEquals(before, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void bitmapIsStretchedOnEachAxis() {
        Bitmap original = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        original.eraseColor(Color.RED);
        original.setPixel(99, 49, Color.BLUE);
        // Scale factors differ per axis: 4 horizontally (100 to 400) and 2 vertically (50 to 100).
        Bitmap scaled = ImageUtils.scaleBitmap(original, 400, 100);
        assertEquals(400, scaled.getWidth());
        assertEquals(100, scaled.getHeight());
        // The blue corner pixel (99, 49) maps to the new corner (399, 99).
        assertEquals(Color.BLUE, scaled.getPixel(399, 99));
        // 390 / 4 = 97.5 in source pixels, left of the blue column at 99, so it stays red.
        assertEquals(Color.RED, scaled.getPixel(390, 99));
    }

    @Test
    public void durationsFormat() {
        // 3725 s is 1 h 2 min 5 s, hence 01:02:05. MMSS folds the hour into minutes, giving 62:05.
        // A negative duration gets a leading "- " before its absolute value, so -65 s reads "-
        // 01:05".
        assertEquals("01:02:05", TimeFormatterUtils.durationStringFromMillis(3725_000, Format.HHMMSS));
        assertEquals("62:05", TimeFormatterUtils.durationStringFromMillis(3725_000, Format.MMSS));
        assertEquals("- 01:05", TimeFormatterUtils.durationStringFromMillis(-65_000, Format.MMSS));
    }

    @Test
    public void filterChoiceIsTrackedByItsTitle() throws Exception {
        // Filter indices 3 and 11 are expected to be tracked under the titles Healthy and
        // NightWhisper.
        SegmentEventTracker.trackChooseFilterSample(app(), 3);
        SegmentEventTracker.trackChooseFilterSample(app(), 11);
        // Events are queued on disk in a file inside the app's segment-disk-queue folder, named
        // after the write key.
        File queue = new File(app().getDir("segment-disk-queue", Context.MODE_PRIVATE), "SEGMENT_WRITE_KEY_PLACEHOLDER");
        // Waits only for the later event before checking both.
        Device.waitFor(() -> read(queue).contains("NightWhisper"));
        assertTrue(read(queue).contains("\"event\":\"Choose filter Healthy\""));
        assertTrue(read(queue).contains("\"event\":\"Choose filter NightWhisper\""));
    }

    /**
     * ISO-8859-1 maps every byte to one character, so any queue content decodes. A missing or
     * unreadable file gives an empty string, which lets the wait loop keep polling instead of
     * throwing.
     */
    static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void deepLinkValueIsNullWithoutItsKey() throws Exception {
        // The link data has no shareId key, so the looked-up value must be null.
        assertNull(BranchHelper.getDeeplinkedValue("shareId", new JSONObject("{\"+clicked_branch_link\":false}")));
    }

    @Test
    public void gyroscopeTurnsTheSeededOrientation() {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        for (Sensor sensor : new Sensor[]{accelerometer, magnetometer, gyroscope}) {
            shadow.addSensor(sensor);
        }
        RotationProvider rotation = new RotationProvider(sensors);
        int[] heard = {0};
        // Counts every notification the provider sends.
        rotation.setOnRotationListener(() -> heard[0]++);
        rotation.start();
        // Lying flat, facing north, then turning at 1 rad/s for half a second.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{0, 30, -40}).build());
        // Together with the magnetometer reading sent just before, gravity along z seeds the
        // starting orientation.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
        // This first gyroscope event only sets the time base; the turn is integrated over the gap
        // to the next one, 1.5 s - 1.0 s = 0.5 s.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{0, 0, 1}).setTimestamp(1_000_000_000L).build());
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{0, 0, 1}).setTimestamp(1_500_000_000L).build());
        // 1 rad/s for 0.5 s gives 0.5 rad, reported on X with a negative sign.
        assertEquals(-0.5f, rotation.getX(), 1e-4f);
        // Four events were delivered and four notifications are expected.
        assertEquals(4, heard[0]);
        rotation.stop();
        // stop() must unregister the provider from every sensor.
        assertTrue(shadow.getListeners().isEmpty());

        // Ten seconds later it starts afresh: a new seed, then a quarter second's turn.
        rotation.start();
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{0, 30, -40}).build());
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
        // After a restart the time base is reset. If the gap from 1.5 s to 11.0 s were integrated,
        // X would be far from -0.25. Only 11.25 - 11.0 = 0.25 s counts, and nothing carries over
        // from the first run's -0.5.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{0, 0, 1}).setTimestamp(11_000_000_000L).build());
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{0, 0, 1}).setTimestamp(11_250_000_000L).build());
        assertEquals(-0.25f, rotation.getX(), 1e-4f);
        rotation.stop();
    }

    @Test
    public void progressViewFactoryBuildsTheAskedShape() {
        assertTrue(new ProgressViewFactory(app()).getShape(ShapeType.ARC) instanceof ArcProgressBar);
        // A null shape type gives no view rather than an exception.
        assertNull(new ProgressViewFactory(app()).getShape(null));
    }

    @Test
    public void legacyPreviewKeepsTheAspectRatio() {
        UVCCameraTextureView2 preview = new UVCCameraTextureView2(app());
        preview.setAspectRatio(0.75);
        // Both dimensions are forced exactly, 1080 wide by 1920 tall.
        preview.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Cropping width keeps the height and widens the view to 1920 x 0.75 = 1440, past the 1080
        // offered.
        assertEquals(1440, preview.getMeasuredWidth());
        preview.setShouldCropWidth(false);
        preview.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // With the width kept instead, the height becomes 1080 / 0.75 = 1440, so the ratio is
        // width over height.
        assertEquals(1440, preview.getMeasuredHeight());
    }
}
