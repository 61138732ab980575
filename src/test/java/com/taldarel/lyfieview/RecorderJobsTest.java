/*
 * Drives the recorder screen end to end under Robolectric: most tests build RecorderActivity, wait
 * until the camera view reports a ready preview and the shutter is enabled, then tap views, pick
 * options and move the main looper's clock while the camera and encoder threads run in real time.
 * The @Before step runs before every test. It registers free space, two encoders and a paced audio
 * source, then plugs in the camera with permission granted. The @After step clears those
 * registrations and waits for the camera thread to end. Asynchronous results such as toasts, files
 * and flags are awaited by polling: waitFor calls runFor again and again, and runFor alternates
 * idling the looper with short real sleeps. openRecorder fills the controller, recorder and
 * cameraView fields, and teardown reads them.
 */
package com.taldarel.lyfieview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.esp.android.usb.camera.core.USBMonitor;
import com.esp.android.usb.camera.core.UVCCamera;
import com.taldarel.lyfieview.camera.CameraManager;
import com.taldarel.lyfieview.data.AppPreferences;
import com.taldarel.lyfieview.ui.screens.RecorderActivity;
import com.taldarel.lyfieview.ui.screens.StandaloneGallery;
import com.taldarel.lyfieview.ui.screens.YouTubeLiveConfiguratorActivity;
import com.taldarel.lyfieview.ui.views.CameraView;
import com.taldarel.lyfieview.util.WeakListenerManager;
import com.taldarel.lyfieview.util.YouTubeLiveStreamer;
import com.segment.analytics.Analytics;
import com.segment.analytics.integrations.TrackPayload;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

/**
 * The recorder's jobs, run through RecorderActivity, CameraView and the encoders with the camera
 * stand-in plugged in and permitted. The host gets what a phone has and Robolectric lacks: free
 * space, video and audio encoders that take a whole frame per buffer and give back a small sample,
 * and a microphone that delivers in real time.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RecorderJobsTest {
    /**
     * The application obtained in setup; services, strings, toasts and preferences are all read
     * through it.
     */
    private Application app;
    /**
     * Kept so that a test can later remove this same device from UsbManager and name it in the
     * detach broadcast.
     */
    private UsbDevice camera;
    /**
     * Null until a test opens the recorder. Teardown destroys the screen and waits for the camera
     * thread only when this is set, so a test that tears down by itself sets it back to null.
     */
    private ActivityController<RecorderActivity> controller;
    private RecorderActivity recorder;
    /**
     * Besides the tests' own use, teardown and uvcCamera reach the camera thread through this
     * view's mHandler field.
     */
    private CameraView cameraView;

    @Before
    public void plugInPermittedCamera() {
        app = startApp();
        // Registers the external storage with half its blocks free and available: 2,000,000 out of
        // 4,000,000.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4_000_000, 2_000_000, 2_000_000);
        // The video and audio MIME types get the same codec behaviour.
        for (String mime : new String[]{"video/avc", "audio/mp4a-latm"}) {
            // Input buffers hold 2 << 20 = 2,097,152 bytes and output buffers 16 << 10 = 16,384
            // bytes. Each input gives one hundredth of its size, capped by the room left in the
            // output: 1,000,000 bytes in gives 10,000 out, while a full 2,097,152-byte input gives
            // 16,384 because 20,971 would not fit.
            ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(2 << 20, 16 << 10, (in, out) -> {
                out.put(new byte[Math.min(in.remaining() / 100, out.remaining())]);
                // Moving the position to the limit marks the whole input buffer as consumed.
                in.position(in.limit());
            }));
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Reads are paced at 88,200 bytes a second of real time, and each read always
                // delivers the full size asked for. For example, 8,820 bytes sleep 100 ms and
                // 4,410 bytes sleep 50 ms.
                sleep(sizeInBytes * 1000L / 88200);
                return sizeInBytes;
            }
        });
        // The device is added to UsbManager as already granted. Then the permission broadcast is
        // sent with the grant extra set to true.
        camera = AppStart.attachCamera();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(camera, true);
        app.sendBroadcast(new Intent(USBMonitor.ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_DEVICE, camera)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // Idling delivers the broadcast to its receivers before any test body runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera thread is let end, so that nothing of this test reaches the next one's looper. */
    @After
    public void closeRecorder() {
        // Registered codecs and the audio source are static on their shadows, so they are cleared
        // here to keep them out of the next test.
        ShadowMediaCodec.clearCodecs();
        ShadowAudioRecord.clearSource();
        if (controller != null) {
            // The camera thread is found through the looper of the view's handler, and it is read
            // before destroy is called.
            Thread cameraThread = ((Handler) ReflectionHelpers.getField(cameraView, "mHandler")).getLooper().getThread();
            controller.destroy();
            // Waits at most 100 rounds of runFor(100), which is 10 s of looper time plus real
            // sleeps, and stops early once the thread has ended. A thread that is still alive
            // after that does not fail the test.
            for (int i = 0; i < 100 && cameraThread.isAlive(); i++) {
                runFor(100);
            }
        }
    }

    @Test
    public void previewStartsThenTheLoadingScreenGoesAndTheScreenStaysOn() {
        // setup() takes the activity through create, start and resume. The assertions that follow
        // therefore show the state just after resume, before the camera thread has delivered a
        // preview.
        controller = Robolectric.buildActivity(RecorderActivity.class).setup();
        recorder = controller.get();
        cameraView = recorder.findViewById(R.id.camera_view);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.layout_camera_initializing).getVisibility());
        assertFalse(recorder.findViewById(R.id.recorder_button).isEnabled());
        // The shutter must become enabled and the loading layout invisible only after the preview
        // is ready. The keep-screen-on bit is tested by masking the window flags.
        waitFor(cameraView::isPreviewReady);
        waitFor(() -> recorder.findViewById(R.id.layout_camera_initializing).getVisibility() == View.INVISIBLE);
        assertTrue(recorder.findViewById(R.id.recorder_button).isEnabled());
        assertTrue((recorder.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void aPreviewNotReadyWhenTheInitTimeoutEndsRestartsTheCameraAtTheLowerRate() {
        // With the shortest init timeout, the test expects MIN_FPS in two places: the saved
        // preference, and the frame rate held by the camera thread's UVCCamera, which is read
        // reflectively from mFps.
        preferences().setCameraInitTimeOut(1);
        openRecorder();
        assertEquals(RecorderActivity.MIN_FPS, preferences().getCameraFps());
        assertEquals(RecorderActivity.MIN_FPS, (int) ReflectionHelpers.getField(uvcCamera(), "mFps"));
        waitFor(() -> recorder.findViewById(R.id.layout_camera_initializing).getVisibility() == View.INVISIBLE);
    }

    /** The camera thread handles the close before the open, so the close's teardown is still pending. */
    @Test
    public void aCameraOpenedRightAfterACloseOutlastsTheTeardownThatCloseLeftPending() {
        openRecorder();
        // The control block of the device that is open now is fetched before stop, so the same
        // device can be reconnected.
        CameraManager cameraManager = ReflectionHelpers.getField(cameraView, "cameraManager");
        cameraView.stop();
        // connectCamera is called right after stop, with no idling in between. Both requests are
        // therefore queued on the camera thread, and the preview must still become ready
        // afterwards.
        ReflectionHelpers.callInstanceMethod(cameraView, "connectCamera",
                ClassParameter.from(USBMonitor.UsbControlBlock.class, cameraManager.getCurrentDeviceControlBlock()));
        waitFor(cameraView::isPreviewReady);
    }

    @Test
    public void photoIsA360JpegInDcim() throws Exception {
        openRecorder();
        // No mode tab was tapped, so the shutter takes a photo. Its processing dialog is showing
        // right after the tap.
        tap(R.id.recorder_button);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForToast(R.string.recorder_activity_message_picture_taken);

        File[] photos = folder(Environment.DIRECTORY_DCIM).listFiles();
        assertEquals(1, photos.length);
        BufferedImage image = ImageIO.read(photos[0]);
        // The image must be 2160 by 1080, which is a 2:1 frame.
        assertEquals(2160, image.getWidth());
        assertEquals(1080, image.getHeight());
        // ISO-8859-1 maps every byte to one character, so the panorama metadata can be searched in
        // the raw file with no decoding errors.
        String bytes = new String(Files.readAllBytes(photos[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(bytes.contains("<GPano:ProjectionType>equirectangular</GPano:ProjectionType>"));
        // The clip the frame came from is removed by the encoder thread after the picture is reported.
        waitFor(() -> folder(Environment.DIRECTORY_MOVIES).list().length == 0);
        // The processing dialog must be gone once the clip folder is empty.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void videoIsAnMp4InMoviesTaggedAs360AndItsTapsAreTrackedAsStartAndStop() {
        openRecorder();
        List<String> taps = new CopyOnWriteArrayList<>();
        // Swaps the static Analytics singleton for one whose middleware records the action
        // property of each "Camera button tapped" event and then passes every payload on. The list
        // is copy-on-write, so appending from the analytics thread is safe while the test reads
        // it.
        ReflectionHelpers.setStaticField(Analytics.class, "singleton", new Analytics.Builder(app, "spy").middleware(chain -> {
            if (chain.payload() instanceof TrackPayload && ((TrackPayload) chain.payload()).event().equals("Camera button tapped")) {
                taps.add(((TrackPayload) chain.payload()).properties().getString("action"));
            }
            chain.proceed(chain.payload());
        }).build());
        tap(R.id.switch_to_video);
        tap(R.id.recorder_button);
        waitFor(cameraView::isRecording);
        // The recording runs at least 3000 ms before the stop tap, which is past the minimum that
        // the stop-refusal test shows.
        waitFor(() -> cameraView.getRecordingTimeMs() >= 3000);
        tap(R.id.recorder_button);
        waitForToast(R.string.recorder_activity_message_video_recorded);
        assertEquals(Arrays.asList("Start video", "Stop video"), taps);

        File[] videos = folder(Environment.DIRECTORY_MOVIES).listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4"));
        assertTrue(videos[0].length() > 0);
        // The log line is matched in full, so a setFishTag result other than 1 fails the test.
        assertTrue(ShadowLog.getLogsForTag("CameraView").stream().anyMatch(log -> log.msg.equals("setFishTag ret:1")));
    }

    /** The video is reported about four seconds after its stop, by then a photo was asked for. */
    @Test
    public void aPhotoTakenRightAfterARecordingStopsLeavesTheVideoReported() {
        openRecorder();
        tap(R.id.switch_to_video);
        tap(R.id.recorder_button);
        waitFor(() -> cameraView.getRecordingTimeMs() >= 3000);
        tap(R.id.recorder_button);
        // Waits only for the recording flag to drop, then switches mode and shoots at once. The
        // video's report is therefore still pending when the photo is taken.
        waitFor(() -> !cameraView.isRecording());
        tap(R.id.switch_to_photo);
        tap(R.id.recorder_button);
        waitForToast(R.string.recorder_activity_message_picture_taken);
        waitForToast(R.string.recorder_activity_message_video_recorded);
    }

    @Test
    public void aPictureOrRecordingAskedOfACameraViewNotYetInitializedIsReportedAsAnError() {
        // The view is built directly and never gets a camera or a preview.
        CameraView uninitialized = new CameraView(app);
        uninitialized.takePicture();
        uninitialized.startRecording();
        // Idling runs whatever the two calls posted to the main looper before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("CameraView").stream().anyMatch(log -> log.msg.equals("9999:capture:no camera")));
        assertTrue(ShadowLog.getLogsForTag("CameraView").stream().anyMatch(log -> log.msg.equals("9999:circle record:wait for preview ready")));
    }

    @Test
    public void stopIsRefusedBeforeTwoAndAHalfSecondsAndTheChosenDurationStopsTheRecording() {
        openRecorder();
        tap(R.id.switch_to_video);
        tap(R.id.duration_button);
        // Picks 30 s as the recording duration.
        chooseOption(R.string.duration_setting_30s);
        tap(R.id.recorder_button);
        waitFor(cameraView::isRecording);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.recording_progress).getVisibility());
        // The stop tap comes about 1 s into the recording. Half a second later the recording is
        // still on, so a stop at about 1.5 s was refused.
        runFor(1000);
        tap(R.id.recorder_button);
        runFor(500);
        assertTrue(cameraView.isRecording());

        // After 30 s more of looper time the recording must end by itself. Its reported length may
        // not exceed 32,000 ms, which leaves 2 s of slack over the chosen duration.
        runFor(30_000);
        waitFor(() -> !cameraView.isRecording());
        assertTrue(cameraView.getRecordingTimeMs() <= 32_000);
        waitForToast(R.string.recorder_activity_message_video_recorded);
    }

    @Test
    public void countdownTakesThePictureWhenItEndsAndATapCancelsIt() {
        openRecorder();
        tap(R.id.countdown_button);
        chooseOption(R.string.timer_setting_3s);
        // Choosing the 3 s timer swaps the countdown button's drawable.
        assertEquals(R.drawable.ic_white_timer3s, shadowOf(((ImageView) recorder.findViewById(R.id.countdown_button)).getDrawable()).getCreatedFromResId());
        tap(R.id.recorder_button);
        TextView countdown = recorder.findViewById(R.id.countdown_time);
        // The countdown shows 3 at first and 2 after one second of looper time.
        assertEquals("3", countdown.getText().toString());
        runFor(1000);
        assertEquals("2", countdown.getText().toString());
        // A tap during the countdown cancels it. After 3 s no photo exists and the countdown text
        // is gone.
        tap(R.id.recorder_button);
        runFor(3000);
        assertEquals(View.GONE, countdown.getVisibility());
        assertEquals(0, folder(Environment.DIRECTORY_DCIM).list().length);

        tap(R.id.recorder_button);
        // After 2900 ms, which is short of the full 3 s, the new countdown has not yet taken a
        // photo.
        runFor(2900);
        assertEquals(0, folder(Environment.DIRECTORY_DCIM).list().length);
        waitForToast(R.string.recorder_activity_message_picture_taken);
        assertEquals(1, folder(Environment.DIRECTORY_DCIM).list().length);
    }

    @Test
    public void aRecordingStartedWithoutCountdownWaitsOneSecondAfterAnEarlierCountdown() {
        openRecorder();
        tap(R.id.countdown_button);
        chooseOption(R.string.timer_setting_3s);
        tap(R.id.recorder_button);
        // 3200 ms covers the 3 s countdown.
        runFor(3200);
        waitForToast(R.string.recorder_activity_message_picture_taken);

        tap(R.id.switch_to_video);
        tap(R.id.countdown_button);
        chooseOption(R.string.timer_setting_off);
        tap(R.id.recorder_button);
        // Sleeps 500 ms of real time without moving the looper clock, so the one-second wait
        // cannot have passed yet. The 1100 ms of looper time that follows takes it past one
        // second.
        sleep(500);
        assertFalse(cameraView.isRecording());
        runFor(1100);
        waitFor(cameraView::isRecording);
    }

    @Test
    public void aSecondShutterTapWhileAPhotoIsProcessingShowsAnError() {
        openRecorder();
        tap(R.id.recorder_button);
        // The second tap comes before the first photo has finished, so the error dialog is the
        // latest dialog.
        tap(R.id.recorder_button);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error Code:9999", shadowOf(error).getTitle().toString());
        assertEquals("Camera is not idle", shadowOf(error).getMessage().toString());
        waitForToast(R.string.recorder_activity_message_picture_taken);
        // The first photo is still saved, and it is the only one.
        assertEquals(1, folder(Environment.DIRECTORY_DCIM).list().length);
    }

    @Test
    public void unpluggingTheCameraClosesTheRecorder() {
        openRecorder();
        // The device is removed from UsbManager before the detach broadcast is sent and delivered.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(camera);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.isFinishing());
        assertFalse(cameraView.isPreviewReady());
    }

    /** The camera manager outlives the screen, so a closed recorder must leave it. */
    @Test
    public void aClosedRecorderIsNoLongerToldOfTheCamera() {
        openRecorder();
        // The manager is read from the recorder before teardown, while the screen is alive.
        CameraManager cameraManager = ReflectionHelpers.getField(recorder, "cameraManager");
        // Calls the teardown directly and then clears the controller, so @After does not destroy
        // the screen a second time.
        closeRecorder();
        controller = null;

        assertNull(ReflectionHelpers.getField(cameraManager, "listener"));
        List<CameraManager.EventListener> told = new ArrayList<>();
        // Passing told::add to notifyListeners collects every listener the manager still holds.
        // The recorder's own listener must not be among them.
        ReflectionHelpers.<WeakListenerManager<CameraManager.EventListener>>getField(cameraManager, "eventListenerManager")
                .notifyListeners(told::add);
        assertFalse(told.contains(ReflectionHelpers.getField(recorder, "cameraManagerListener")));
    }

    @Test
    public void leavingTheScreenLongerThanTheGraceTimeClosesTheRecorder() {
        openRecorder();
        // Away 50 s, back, then away 50 s more: the recorder is still open after 100 s in total,
        // because resuming restarted the count. 11 s later it closes, so the grace time lies
        // between 50 and 61 s after the last pause.
        controller.pause();
        runFor(50_000);
        controller.resume();
        controller.pause();
        runFor(50_000);
        assertFalse("coming back restarts the grace time", recorder.isFinishing());
        runFor(11_000);
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void galleryButtonOpensTheGalleryAndCloseButtonClosesTheRecorder() {
        openRecorder();
        tap(R.id.gallery_button);
        // The gallery tap must have started StandaloneGallery. The close tap must finish the
        // recorder.
        assertEquals(StandaloneGallery.class.getName(), shadowOf(recorder).getNextStartedActivity().getComponent().getClassName());
        tap(R.id.close_button);
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void modeTabsShowTheControlsOfTheirMode() {
        openRecorder();
        // Each mode tab shows its own group of controls and hides the others. The live tab hides
        // the shutter, countdown and duration buttons.
        tap(R.id.switch_to_live);
        assertVisible(true, R.id.youtube_image, R.id.public_button, R.id.sign_in_youtube_button);
        assertVisible(false, R.id.recorder_button, R.id.countdown_button, R.id.duration_button, R.id.live_stream_button);
        tap(R.id.switch_to_video);
        assertVisible(true, R.id.recorder_button, R.id.countdown_button, R.id.duration_button);
        assertVisible(false, R.id.youtube_image, R.id.public_button, R.id.sign_in_youtube_button);
        tap(R.id.switch_to_photo);
        assertVisible(true, R.id.recorder_button, R.id.countdown_button);
        assertVisible(false, R.id.duration_button, R.id.recording_time);
    }

    @Test
    public void lightOptionSetsTheCameraRegisterAndClosesTheMenu() {
        openRecorder();
        tap(R.id.light_button);
        // The light menu replaces the header until an option is chosen.
        assertVisible(true, R.id.options_view);
        assertVisible(false, R.id.header);
        chooseOption(R.string.light_preference_setting_front);
        assertVisible(false, R.id.options_view);
        assertVisible(true, R.id.header);
        // The register as the camera thread's UVCCamera holds it, once that thread has set it.
        UVCCamera uvcCamera = uvcCamera();
        String[] register = new String[1];
        // Polls until the firmware read returns 1 and its output array holds "1", because the
        // camera thread writes the register some time after the menu closes.
        waitFor(() -> uvcCamera.getFWRegisterValue(register, 132) == 1 && register[0].equals("1"));
    }

    @Test
    public void switchCameraButtonShowsTheOtherSide() {
        openRecorder();
        // The default display mode is 270. The switch button turns it to 90.
        assertEquals(270f, cameraView.getDisplayMode(), 0f);
        tap(R.id.switch_camera_button);
        assertEquals(90f, cameraView.getDisplayMode(), 0f);
    }

    @Test
    public void facebookDialogFollowsTheSettingAndDontShowAgainTurnsItOff() {
        // With this flag set to true, a sharing dialog with a show-again row appears after a
        // photo. Ticking the box and pressing the negative button closes the dialog and leaves the
        // flag false.
        preferences().setHideFacebookDialogAfterRecord(true);
        openRecorder();
        tap(R.id.recorder_button);
        waitForToast(R.string.recorder_activity_message_picture_taken);
        // An extra idle runs what was posted after the toast before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog sharing = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, sharing.findViewById(R.id.show_again_layout).getVisibility());
        sharing.findViewById(R.id.checkbox).performClick();
        sharing.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sharing.isShowing());
        assertFalse(preferences().shouldHideFacebookDialogAfterRecord());
    }

    @Test
    public void stoppingAStreamShowsTheSwitchCameraAndGalleryButtons() {
        openRecorder();
        tap(R.id.switch_to_live);
        // No stream starts on this host (YouTube's servers), so the streamer one leaves is set.
        ReflectionHelpers.setField(recorder, "youTubeLiveStreamer", new YouTubeLiveStreamer(recorder));
        // Tapping sign-in in live mode, with a streamer set, must show the switch camera and
        // gallery buttons.
        tap(R.id.sign_in_youtube_button);
        assertVisible(true, R.id.switch_camera_button, R.id.gallery_button);
    }

    @Test
    public void goLiveWithASavedAccountAndAChosenPrivacyPreparesTheStreamAndReportsYouTubesAnswer() {
        // With a YouTube account already saved, the live tab shows the go-live button instead of
        // the sign-in button.
        preferences().setYouTubeAccountName("someone@gmail.com");
        openRecorder();
        tap(R.id.switch_to_live);
        assertVisible(true, R.id.live_stream_button);
        assertVisible(false, R.id.sign_in_youtube_button);
        // Leaving the screen and coming back shows the same one button.
        controller.pause().resume();
        assertVisible(true, R.id.live_stream_button);
        assertVisible(false, R.id.sign_in_youtube_button);
        tap(R.id.public_button);
        // Choosing private swaps the privacy button's drawable.
        chooseOption(R.string.string_private);
        assertEquals(R.drawable.ic_white_privacy_private,
                shadowOf(((ImageView) recorder.findViewById(R.id.public_button)).getDrawable()).getCreatedFromResId());
        tap(R.id.live_stream_button);
        // The dialog shown right after the go-live tap is the progress dialog that prepares the
        // stream.
        ProgressDialog preparing = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Preparing stream", shadowOf(preparing).getTitle().toString());
        waitFor(() -> !preparing.isShowing());
        // The toast text is only checked to be non-empty, because it carries whatever YouTube
        // answered.
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertVisible(true, R.id.live_stream_button);
    }

    @Test
    public void liveConfiguratorReturnsOkOnceTheLiveStreamingSignupPageLoads() {
        // The configurator opens on the channel-creation page.
        YouTubeLiveConfiguratorActivity configurator = Robolectric.buildActivity(YouTubeLiveConfiguratorActivity.class).setup().get();
        WebView web = configurator.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.youtube.com/create_channel"));
        // A finished page other than the live streaming signup leaves the configurator open. The
        // signup page finishes it with RESULT_OK.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.youtube.com/verify_phone_number");
        assertFalse(configurator.isFinishing());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.youtube.com/live_streaming_signup");
        assertTrue(configurator.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(configurator).getResultCode());
    }

    /** Starts the app as in a fresh process, which the host's one JVM is not. */
    static Application startApp() {
        Device.freshProcess();
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Shared by most tests. It fills the three fields that teardown reads and returns only when
     * the preview and the shutter are both ready; otherwise waitFor fails the test.
     */
    private void openRecorder() {
        controller = Robolectric.buildActivity(RecorderActivity.class).setup();
        recorder = controller.get();
        cameraView = recorder.findViewById(R.id.camera_view);
        waitFor(cameraView::isPreviewReady);
        // The camera thread sets the flag, then posts it to the screen, which enables the shutter.
        waitFor(() -> recorder.findViewById(R.id.recorder_button).isEnabled());
    }

    /** The camera as the camera thread holds it. */
    private UVCCamera uvcCamera() {
        // The handler's mWeakThread is a weak reference, so get() returns null if the thread
        // object has already been collected. The UVCCamera is read from that thread, not from the
        // view.
        Object thread = ((WeakReference<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(cameraView, "mHandler"), "mWeakThread")).get();
        return ReflectionHelpers.getField(thread, "mUVCCamera");
    }

    private AppPreferences preferences() {
        // Read from the application's field instead of being built anew, so values set here go
        // into the instance the app holds.
        return ReflectionHelpers.getField(app, "appPreferences");
    }

    private void tap(int id) {
        // Idling after the click runs what the click handler posted before the test asserts.
        recorder.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseOption(int titleRes) {
        ViewGroup options = recorder.findViewById(R.id.options_view);
        for (int i = 0; i < options.getChildCount(); i++) {
            // Matches each child's text against the resolved string. Every child is cast to
            // TextView, and a missing option fails with an AssertionError that names it.
            if (((TextView) options.getChildAt(i)).getText().toString().equals(recorder.getString(titleRes))) {
                options.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no option " + recorder.getString(titleRes));
    }

    private void assertVisible(boolean visible, int... ids) {
        for (int id : ids) {
            // The failure message is the view's resource entry name, so a failed assertion shows
            // which view was wrong.
            assertEquals(recorder.getResources().getResourceEntryName(id), visible, recorder.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    private void waitForToast(int textRes) {
        // showedToast looks at every toast shown so far, not only the latest, so this succeeds
        // even if a later toast replaced it.
        waitFor(() -> ShadowToast.showedToast(app.getString(textRes)));
    }

    private static File folder(String type) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(type), "lyfieview");
        // mkdirs makes sure the folder exists, so list() and listFiles() return arrays, empty
        // before anything is saved, rather than null.
        folder.mkdirs();
        return folder;
    }

    /** Runs the host clock in steps, giving the camera and encoder threads real time in between. */
    private static void runFor(long millis) {
        // Above 5000 ms the steps are 500 ms, otherwise 100 ms. runFor(30_000) runs 60 steps with
        // about 1.2 s of real sleep, and runFor(2900) runs 29 steps. Any positive value runs at
        // least one whole step, so runFor(50) advances 100 ms.
        long step = millis > 5000 ? 500 : 100;
        for (long t = 0; t < millis; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            sleep(20);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // Gives up after 1500 rounds of runFor(100), which is 150 s of looper time and at least 30
        // s of real sleep. The final check then fails the test if the condition is still false.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            runFor(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Interruption is turned into an unchecked exception, so lambdas and setup that sleep
            // need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
