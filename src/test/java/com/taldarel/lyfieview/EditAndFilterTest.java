/*
 * Drives the video trimmer and the photo filter screen end to end under Robolectric, from a fresh
 * process with a 10-second clip and a uniform gray JPEG prepared in setUp. Trimming tests drag the
 * RangeSeekBarView thumbs with synthesized touches and press save. They then take the queued
 * FFmpeg task out by reflection, kill it because the host cannot run the binary, and call its
 * response handler by hand to play a success or a failure. Filter tests wait for the sample list,
 * pick samples by adapter position, and compare the centre pixel of the preview with that of the
 * saved file.
 */
package com.taldarel.lyfieview;

import static com.taldarel.lyfieview.HomeJobsTest.answer;
import static com.taldarel.lyfieview.HomeJobsTest.app;
import static com.taldarel.lyfieview.HomeJobsTest.click;
import static com.taldarel.lyfieview.HomeJobsTest.dialog;
import static com.taldarel.lyfieview.HomeJobsTest.idle;
import static com.taldarel.lyfieview.HomeJobsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.taldarel.lyfieview.legacy.trimmer.view.RangeSeekBarView;
import com.taldarel.lyfieview.ui.screens.EditVideoActivity;
import com.taldarel.lyfieview.ui.screens.filter.PhotoFilterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Trimming a video (EditVideoActivity, FFmpeg) and filtering a photo (PhotoFilterActivity). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditAndFilterTest {
    /**
     * Device.file fills it with 4096 zero bytes; the editor gets its 10000 ms duration from the
     * metadata registered in setUp.
     */
    private File clip;
    /**
     * Rewritten in setUp as a uniform gray, so any pixel, including the sampled (100, 50), starts
     * from a known value.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        // Must come before AppStart creates the lazily loaded application, or earlier tests'
        // library statics leak in.
        Device.freshProcess();
        clip = Device.file("Movies/lyfieview/clip.mp4");
        // The shadow retriever answers only for this data source, the clip's file Uri, reporting a
        // duration of 10000 ms.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app(), Uri.fromFile(clip)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        photo = Device.file("DCIM/lyfieview/photo.jpg");
        // Replaces the 200x100 picture Device.file wrote with mid-gray at quality 100, so a filter
        // has a plain colour to change.
        Bitmap gray = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        gray.eraseColor(0xff808080);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            gray.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /** Opens the trimmer as the player's edit button does, once it has read the duration. */
    private EditVideoActivity openEditor() throws Exception {
        EditVideoActivity editor = (EditVideoActivity) AppStart.start(new Intent(app(), EditVideoActivity.class)
                .putExtra(EditVideoActivity.EXTRA_FILE_PATH, clip.getPath()));
        // The end-time label stays empty until the duration has been read, so a non-empty label
        // means the range bar is ready.
        Device.waitFor(() -> text(editor, R.id.txt_end_time).length() > 0);
        return editor;
    }

    /** Drags a range thumb by a fraction of the track. */
    private static void drag(Activity editor, int index, float fraction) {
        RangeSeekBarView bar = editor.findViewById(R.id.timeLineBar);
        RangeSeekBarView.Thumb thumb = bar.getThumbs().get(index);
        // Touches start at the thumb's centre: its position plus half its bitmap width.
        float x = thumb.getPos() + thumb.getWidthBitmap() / 2f;
        // The usable track is the bar width minus two thumb widths; fraction 0.3 moves 30% of it,
        // and -1 or 1 pushes a thumb past its end.
        float dx = fraction * (bar.getWidth() - 2 * thumb.getWidthBitmap());
        long now = SystemClock.uptimeMillis();
        // DOWN on the thumb, then MOVE and UP at x + dx, dispatched in that order as one gesture.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + dx, 5, 0));
    }

    /** The run FFmpeg was asked for, stopped: the host cannot run the ffmpeg binary. */
    private static Object stopFfmpeg(Activity editor) {
        FFmpeg ffmpeg = FFmpeg.getInstance(editor);
        // The task is read before the kill because the test still needs its cmd and handler
        // afterwards.
        Object task = ReflectionHelpers.getField(ffmpeg, "ffmpegExecuteAsyncTask");
        ffmpeg.killRunningProcesses();
        return task;
    }

    private static FFmpegExecuteResponseHandler handler(Object task) {
        // Calling this handler directly plays the end of the run: onSuccess or onFailure, as
        // FFmpeg would have reported it.
        return ReflectionHelpers.getField(task, "ffmpegExecuteResponseHandler");
    }

    @Test
    public void theDraggedRangeIsCutByFfmpegAndTheNewVideoTaggedAndIndexed() throws Exception {
        EditVideoActivity editor = openEditor();
        // The full range of the 10000 ms clip ends at 00:00:09.
        assertEquals("00:00:09", text(editor, R.id.txt_end_time));
        drag(editor, 0, 0.3f);
        assertEquals("00:00:03", text(editor, R.id.txt_start_time));
        // After the start moves to 3 s, the end label shows the kept length, 9 − 3 = 6 s, while
        // the command below still cuts to 00:00:09.
        assertEquals("00:00:06", text(editor, R.id.txt_end_time));
        shadowOf(editor).clickMenuItem(R.id.menu_save_video_edit);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Object task = stopFfmpeg(editor);
        String[] cmd = ReflectionHelpers.getField(task, "cmd");
        // The output path is the command's last argument.
        File out = new File(cmd[cmd.length - 1]);
        // cmd[0] is left out of the comparison; the rest is the input, the range and stream copy
        // for both video and audio.
        assertArrayEquals(new String[]{"-y", "-i", clip.getPath(), "-ss", "00:00:03", "-to", "00:00:09",
                "-c:v", "copy", "-c:a", "copy", out.getPath()}, java.util.Arrays.copyOfRange(cmd, 1, cmd.length));
        assertTrue(out.getPath().startsWith(clip.getParent()) && out.getName().endsWith(".mp4"));

        // The output must exist with content before onSuccess, which tags it and has it scanned.
        Files.write(out.toPath(), new byte[64]);
        handler(task).onSuccess("");
        // The success path logs under the UVCCamera tag that the 360 tag was set on the output
        // file.
        assertTrue(ShadowLog.getLogsForTag("UVCCamera").stream().anyMatch(log -> log.msg.equals("360 tag set: " + out.getPath())));
        // The media-scan request is the first broadcast the application recorded.
        Intent scan = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(out), scan.getData());
        assertEquals("Video trimmed successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aFailedCutKeepsTheEditorOpen() throws Exception {
        EditVideoActivity editor = openEditor();
        shadowOf(editor).clickMenuItem(R.id.menu_save_video_edit);
        // A failure ends the run without a new file; the editor must close its dialog but stay
        // open.
        handler(stopFfmpeg(editor)).onFailure("error");

        assertEquals("Video trimming failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void theFullVideoIsNotCutAgainAndASecondOrLessIsRefused() throws Exception {
        EditVideoActivity editor = openEditor();
        // Dragging past both ends selects the whole clip; saving it then shows neither a toast nor
        // a progress dialog.
        drag(editor, 0, -1f);
        drag(editor, 1, 1f);
        shadowOf(editor).clickMenuItem(R.id.menu_save_video_edit);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Pulling the end thumb back 95% of the track leaves about 0.5 s of the 10 s clip, under
        // the one-second minimum.
        drag(editor, 1, -0.95f);
        shadowOf(editor).clickMenuItem(R.id.menu_save_video_edit);
        assertEquals("The video is too short to edit.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Opens the filter screen as the player's filter button does, with the samples built. */
    private PhotoFilterActivity openFilter() throws Exception {
        PhotoFilterActivity filter = (PhotoFilterActivity) AppStart.start(new Intent(app(), PhotoFilterActivity.class)
                .putExtra(PhotoFilterActivity.EXTRA_FILE_PATH, photo.getPath()));
        RecyclerView samples = filter.findViewById(R.id.lst_filter_samples);
        // More than one child means the adapter is set and at least two sample rows are laid out.
        Device.waitFor(() -> samples.getAdapter() != null && samples.getChildCount() > 1);
        return filter;
    }

    private static void pick(Activity filter, int sample) {
        RecyclerView samples = filter.findViewById(R.id.lst_filter_samples);
        // The holder exists only once its row is laid out, so scroll and idle before clicking;
        // idle again to apply the filter.
        samples.scrollToPosition(sample);
        idle();
        samples.findViewHolderForAdapterPosition(sample).itemView.performClick();
        idle();
    }

    private static int shownPixel(Activity filter) {
        // (100, 50) is the centre of the 200x100 photo.
        return ((BitmapDrawable) ((ImageView) filter.findViewById(R.id.img_plat_preview)).getDrawable()).getBitmap().getPixel(100, 50);
    }

    @Test
    public void filterScreenPreviewsThePhotoFlatOrSpherical() throws Exception {
        PhotoFilterActivity filter = openFilter();
        // The list offers 12 samples, position 0 being no filter.
        assertEquals(12, ((RecyclerView) filter.findViewById(R.id.lst_filter_samples)).getAdapter().getItemCount());
        // The first tap switches to the flat preview and the second back to the spherical player.
        click(filter, R.id.layout_preview_mode);
        assertEquals(View.GONE, filter.findViewById(R.id.spherical_video_player).getVisibility());
        assertEquals(View.VISIBLE, filter.findViewById(R.id.img_plat_preview).getVisibility());
        click(filter, R.id.layout_preview_mode);
        assertEquals(View.VISIBLE, filter.findViewById(R.id.spherical_video_player).getVisibility());
    }

    @Test
    public void pickingAFilterShowsTheFilteredPhotoAndSavingWritesIt360Tagged() throws Exception {
        PhotoFilterActivity filter = openFilter();
        int original = shownPixel(filter);
        pick(filter, 1);
        int filtered = shownPixel(filter);
        assertNotEquals(original, filtered);
        RecyclerView samples = filter.findViewById(R.id.lst_filter_samples);
        // Picking sample 1 hides the check mark on sample 0.
        assertEquals(View.GONE, samples.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_photo_filter_with_checked).getVisibility());

        click(filter, R.id.share_button);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        File saved = new File(shadowOf(filter).getResultIntent().getStringExtra(PhotoFilterActivity.EXTRA_RESULT_FILE_PATH));
        assertEquals(photo.getParentFile(), saved.getParentFile());
        // ISO-8859-1 maps each byte to one char, so the XMP text can be found inside the binary
        // JPEG.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1)
                .contains("<GPano:ProjectionType>equirectangular</GPano:ProjectionType>"));
        int savedPixel = BitmapFactory.decodeFile(saved.getPath()).getPixel(100, 50);
        // Only the low byte, the blue channel, is compared, within 2 to allow for JPEG loss.
        assertEquals(filtered & 0xff, savedPixel & 0xff, 2);
        assertTrue(filter.isFinishing());
    }

    @Test
    public void choosingNoFilterAfterAFilterSavesNothing() throws Exception {
        PhotoFilterActivity filter = openFilter();
        int original = shownPixel(filter);
        pick(filter, 7);
        pick(filter, 0);
        assertEquals(original, shownPixel(filter));

        click(filter, R.id.share_button);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        assertNull(shadowOf(filter).getResultIntent().getStringExtra(PhotoFilterActivity.EXTRA_RESULT_FILE_PATH));
        // Only the original photo remains in its folder, so no filtered copy was written.
        assertEquals(1, photo.getParentFile().list().length);
    }

    @Test
    public void aFilteredPhotoThatCannotBeWrittenSendsNoPath() throws Exception {
        // The photo's folder in DCIM is taken by a file, so the filtered photo cannot be written.
        File folder = photo.getParentFile();
        // The photo moves to Pictures so it can still be opened once its DCIM folder is gone.
        photo = Device.file("Pictures/photo.jpg");
        // The folder must be empty before Files.delete can remove it.
        Files.delete(folder.toPath().resolve("photo.jpg"));
        Files.delete(folder.toPath());
        Files.write(folder.toPath(), new byte[1]);
        PhotoFilterActivity filter = openFilter();
        pick(filter, 1);

        click(filter, R.id.share_button);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        assertNull(shadowOf(filter).getResultIntent().getStringExtra(PhotoFilterActivity.EXTRA_RESULT_FILE_PATH));
    }

    @Test
    public void aFilterScreenWithoutAPhotoStaysOpenWithNoSamples() {
        // No EXTRA_FILE_PATH is passed, so there is no photo to build samples from.
        PhotoFilterActivity filter = (PhotoFilterActivity) AppStart.start(new Intent(app(), PhotoFilterActivity.class));
        idle();
        assertNull(((RecyclerView) filter.findViewById(R.id.lst_filter_samples)).getAdapter());
        assertFalse(filter.isFinishing());
    }

    @Test
    public void closingAFilteredPhotoAsksBeforeDiscardingIt() throws Exception {
        PhotoFilterActivity filter = openFilter();
        pick(filter, 2);
        click(filter, R.id.close_button);
        assertEquals("Discard the filter changes?", shadowOf(dialog()).getMessage());
        assertFalse(filter.isFinishing());
        // Confirming the dialog discards the filter and closes the screen.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(filter.isFinishing());

        PhotoFilterActivity unfiltered = openFilter();
        // With no filter picked, back closes the screen without asking.
        unfiltered.onBackPressed();
        assertTrue(unfiltered.isFinishing());
    }
}
