/*
 * Runs the capture screen for an attached camera: it shows the live preview and lets the user take
 * photos, record videos with an optional countdown and length cap, or broadcast to YouTube Live.
 * Connection events from CameraManager and callbacks from CameraView feed updateUiWithCameraState
 * and updateRecordingUi, which enable the record button and swap controls. A record tap goes
 * through an optional countdown poll into startOrStopCapture, and finished media opens a Facebook
 * sharing dialog. Streaming chains credential lookup, broadcast creation, a share dialog and
 * publishing; stopStreaming undoes it. All polls and timers post to the main looper and share the
 * recording, countdown and stream fields.
 */
package com.taldarel.lyfieview.ui.screens;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taldarel.lyfieview.LyfieApplication;
import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.camera.CameraManager;
import com.taldarel.lyfieview.data.AppPreferences;
import com.taldarel.lyfieview.ui.OrientationManager;
import com.taldarel.lyfieview.ui.screens.fullsharing.CustomShareDialog;
import com.taldarel.lyfieview.ui.views.CameraView;
import com.taldarel.lyfieview.ui.views.RecordingOptionsView;
import com.taldarel.lyfieview.ui.views.SrsCameraViewLyfie;
import com.taldarel.lyfieview.util.FacebookAccountUtils;
import com.taldarel.lyfieview.util.FacebookUploadUtils;
import com.taldarel.lyfieview.util.FileUtils;
import com.taldarel.lyfieview.util.SegmentEventTracker;
import com.taldarel.lyfieview.util.TimeFormatterUtils;
import com.taldarel.lyfieview.util.ViewUtils;
import com.taldarel.lyfieview.util.YouTubeAccountUtils;
import com.taldarel.lyfieview.util.YouTubeLiveStreamer;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveStream;
import com.segment.analytics.Properties;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.extra.Scale;

import java.io.File;
import java.util.Arrays;

import javax.inject.Inject;

import net.ossrs.yasea.SrsCameraView;

/**
 * Gets portrait orientation from OrientationManager and a callback from CameraManager when the
 * camera is unplugged. The lifecycle also runs a close timer: onPause starts a countdown that
 * stops the camera and finishes the activity, and onResume cancels it if the user returns in time.
 */
public class RecorderActivity extends AppCompatActivity implements OrientationManager.AutoRotation, CameraManager.AttachOrDetachListener {

    private static final String TAG = RecorderActivity.class.getSimpleName();

    /**
     * Passed to startActivityForResult when the account still needs live setup; onActivityResult
     * checks it together with RESULT_OK before it calls startStreaming again.
     */
    private static final int REQUEST_CODE_YOUTUBE_LIVE_CONFIGURATION = 21901;

    /**
     * Used in two ways: the preview falls back to this rate when the init timer expires before the
     * preview is ready, and the fallback timer is only armed when the stored fps is above this
     * value.
     */
    public static final int MIN_FPS = 15;

    private static final int CAMERA_INIT_TIME_LIMIT = 2; //2sec

    /**
     * Countdown choices offered by onCountdownButtonClick; countdownSettingMillis is compared with
     * them to mark the option that is currently selected.
     */
    private static final long THREE_SECONDS_MILLIS = 3000;
    private static final long FIVE_SECONDS_MILLIS = 5000;
    private static final long TEN_SECONDS_MILLIS = 10000;

    /**
     * Recording length caps offered by onDurationButtonClick; the chosen value becomes the
     * progress bar maximum and the auto-stop threshold in updateRecordingTimerEvent.
     */
    private static final long THIRTY_SECONDS_MILLIS = 30000;
    private static final long ONE_MINUTE_MILLIS = 60000;
    private static final long TWO_MINUTES_MILLIS = 120000;

    @BindView(R.id.txt_number_viewer) protected TextView txtNumberViewer;
    @BindView(R.id.header) protected RelativeLayout headerView;
    @BindView(R.id.recorder_button) protected ImageButton recorderButton;
    @BindView(R.id.recording_time) protected TextView recordingTimeTextView;
    @BindView(R.id.countdown_time) protected TextView countdownTimeTextView;
    @BindView(R.id.close_button) protected ImageButton closeButton;
    @BindView(R.id.gallery_button) protected ImageButton galleryButton;
    @BindView(R.id.switch_camera_button) protected ImageButton switchCameraButton;
    @BindView(R.id.light_button) protected ImageButton lightButton;
    @BindView(R.id.live_stream_button) protected Button liveStreamButton;
    @BindView(R.id.camera_view_container) protected FrameLayout cameraViewContainer;
    @BindView(R.id.camera_view) protected CameraView cameraView;
    @BindView(R.id.countdown_button) protected ImageButton countdownButton;
    @BindView(R.id.duration_button) protected ImageButton durationButton;
    @BindView(R.id.public_button) protected ImageButton publicButton;
    @BindView(R.id.switch_to_photo) protected Button switchToPhotoButton;
    @BindView(R.id.switch_to_video) protected Button switchToVideoButton;
    @BindView(R.id.switch_to_live) protected Button switchToLiveButton;
    @BindView(R.id.options_view) protected RecordingOptionsView optionsView;
    @BindView(R.id.sign_in_youtube_button) protected Button signInYoutubeButton;
    /**
     * Loading overlay, logo and spinner shown from onCreate until the first ready preview;
     * hideCameraInitView animates them away.
     */
    @BindView(R.id.layout_camera_initializing) RelativeLayout layoutInitCamera;
    @BindView(R.id.layout_camera_init_logo) RelativeLayout layoutLogo;
    @BindView(R.id.img_bg_camera_init) ImageView imgBgCameraInit;
    @BindView(R.id.camera_initializing_spinner) ImageView imgInitCameraSpinner;


    /**
     * Views that exist only for an active stream; startStreaming makes them visible after
     * publishing succeeds and stopStreaming hides them again.
     */
    @BindView(R.id.finish_stream_layout) protected RelativeLayout finishStreamLayout;
    @BindView(R.id.time_streaming_layout) protected LinearLayout timeStreamingLayout;
    @BindView(R.id.recording_progress) protected ProgressBar recordingProgress;
    @BindView(R.id.youtube_image) protected ImageView youtubeImage;
    @BindView(R.id.viewers_button) protected ImageButton viewersButton;
    @BindView(R.id.finish_stream_button) protected Button finishStreamButton;
    @BindView(R.id.txt_time_streaming) protected TextView txtTimeStreaming;


    /**
     * Wall-clock time the stream went live; updateTimer subtracts it from the current time to show
     * the elapsed streaming time.
     */
    private long mStartTime;
    /**
     * Non-null from startStreamingForUrl until the stream is stopped; signInYoutubeButton uses
     * whether it is null to choose between stopping and starting a stream.
     */
    private YouTubeLiveStreamer youTubeLiveStreamer;
    private FacebookAccountUtils facebookAccountUtils;
    private YouTubeAccountUtils youTubeAccountUtils;

    /**
     * Set to true once, the first time the preview reports ready outside a live setup; the
     * fallback timers read it in onFinish to decide whether to restart the camera at a lower fps.
     */
    private boolean previewIsReady;
    /**
     * Each flag limits one storage toast to a single showing; both are reset in onResume and on
     * every record tap, so the toast can appear again after either.
     */
    private boolean mIsShowedNotEnoughSpaceWarning;
    private boolean mIsShowedNotEnoughSpaceError;

    /**
     * The only progress dialog; it is null while hidden, and setLoadingSpinnerVisible creates it
     * or dismisses it and sets it back to null.
     */
    private ProgressDialog loadingIndicator;

    /**
     * Starts as VIDEO, but onCreate switches straight to PHOTO, and updateUI reapplies whatever
     * mode is current on each resume.
     */
    @NonNull private RecorderMode recorderMode = RecorderMode.VIDEO;
    /**
     * Set true by startRecording before the camera actually records, because of the one-second
     * start delay, and cleared by stopRecording, by updateUiWithCameraState and by
     * recordingStateDidChange.
     */
    private boolean isRecording = false;
    private boolean isCountingDown = false;
    @NonNull private CameraView.LightSetting lightSetting = CameraView.LightSetting.NEUTRAL;
    /**
     * Zero means the countdown is off, so a record tap captures at once.
     */
    private long countdownSettingMillis = 0;
    /**
     * Zero means no length cap; the progress bar is then hidden and recording only stops on a tap
     * or a time limit.
     */
    private long durationSettingMillis = 0;

    /**
     * Base for the progress bar value; recordingStateDidChange and updateRecordingTimerEvent move
     * it forward so the bar counts from when the camera really began recording.
     */
    private long recordingStartTimeMillis = 0;
    /**
     * Non-zero after a countdown has been started, and left set when the countdown fires, which
     * tells startRecording to skip the one-second delay; a direct tap sets it back to zero.
     */
    private long countdownStartTimeMillis = 0;
    /**
     * Set once YouTube confirms the stream is live; stopStreaming uses it to choose between
     * stopping only the local publisher and asking YouTube to end the broadcast.
     */
    private  String liveBroadcastId = null;
    /**
     * Non-null while a stream is being set up or running; while it is set, previewIsReady skips
     * its one-time setup for the preview.
     */
    private GoogleAccountCredential liveCredentials = null;


    /**
     * Kept apart from mainHandler so a pending delayed startRecording can be cancelled on its own,
     * and so clearing mainHandler's callbacks in onPause or on a tap does not remove it by
     * accident.
     */
    private Handler videoDelayHandler = new Handler(Looper.getMainLooper());

    /**
     * Privacy that createLiveStream applies to the next broadcast; it has no effect on a broadcast
     * that already exists.
     */
    private YouTubeAccountUtils.Privacy accessSetting = YouTubeAccountUtils.Privacy.PUBLIC;

    private final FacebookUploadUtils facebookUploadUtils = new FacebookUploadUtils();

    @Inject AppPreferences appPreferences;
    @Inject CameraManager cameraManager;

    /**
     * True while countDownTimer is not running. onPause starts the timer only when this is true
     * and then clears it; onResume cancels the timer only when it is false and then sets it. This
     * keeps start and cancel paired across repeated pauses.
     */
    private boolean isStartCount = true;
    /**
     * Built in initTimerCount and run only while the activity is paused; when it finishes, the
     * screen closes.
     */
    private CountDownTimer countDownTimer;
    /** The pending fps fallback timer, or null. At most one runs at a time. */
    private CountDownTimer cameraInitTimer;

    /**
     * Registered on the first onResume and removed in onDestroy. It passes every connection change
     * to updateUiWithCameraState together with the preview state read at that moment.
     */
    private CameraManager.EventListener cameraManagerListener = (newState, deviceControlBlock) ->
            updateUiWithCameraState(newState, cameraView.isPreviewReady());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views are bound, then dependencies injected, before anything reads appPreferences or
        // cameraManager; showLoadingScreen already needs appPreferences.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recorder);
        ButterKnife.bind(this);

        LyfieApplication.getComponent(this).inject(this);
        showLoadingScreen();

        facebookAccountUtils = new FacebookAccountUtils(this);
        youTubeAccountUtils = new YouTubeAccountUtils(this);

        // Sets up the tab and button visibility for photo mode; stopRecording returns early here
        // because nothing is recording yet.
        switchToRecorderMode(RecorderMode.PHOTO);
        previewIsReady = false;

        // Example: with a stored 30 fps, a timer of getCameraInitTimeOut milliseconds is armed; if
        // the preview is still not ready when it ends, MIN_FPS is saved, so later launches read
        // 15, which is not above MIN_FPS, and arm no timer.
        int fps = appPreferences.getCameraFps();

        if (fps > MIN_FPS) {
            cameraInitTimer = new CountDownTimer(appPreferences.getCameraInitTimeOut(), 1000) {
                public void onTick(long millisUntilFinished) {
                    // Ticks come once a second and only log the seconds left.
                    Log.d(TAG, "Camera Timer update: " + (millisUntilFinished / 1000));
                }

                public void onFinish() {
                    Log.d(TAG, "Camera Timer finished!");
                    // Cleared first so updateUiWithCameraState can arm a fresh timer later.
                    cameraInitTimer = null;
                    if (previewIsReady) {
                        Log.d(TAG, "Preview is ready, ignoring camera timer.");
                    } else {
                        Log.d(TAG, "Restarting camera preview with lower fps...");
                        // The restart runs on the main looper: it stops the preview, re-attaches
                        // the listener, saves and applies the lower fps, then starts again.
                        mainHandler.post(() -> {
                            cameraView.stop();
                            cameraView.setCameraViewListener(cameraViewListener);
                            appPreferences.setCameraFps(MIN_FPS);
                            cameraView.setFps(appPreferences.getCameraFps());
                            cameraView.start();
                        });
                    }
                }
            }.start();
        }

        // Creates the close timer only; onPause starts it.
        initTimerCount();

        // Posted so listener, fps and manager are set on a later main-loop turn; the camera itself
        // is first started from onResume.
        mainHandler.post(() -> {
            cameraView.setCameraViewListener(cameraViewListener);
            cameraView.setFps(appPreferences.getCameraFps());
            cameraView.initialize(cameraManager);
        });

        final ViewfinderType viewfinderType = appPreferences.getViewfinderType();
        updateViewfinderWithType(viewfinderType);
        // Applied again on every layout pass because FLAT_FULLSCREEN sizes the camera view from
        // the container's width and height, which are only known after layout.
        cameraViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateViewfinderWithType(viewfinderType));
        // Lets cameraUnplugged close this screen when the camera is detached.
        cameraManager.setAttachOrDetachListener(this);
    }

    /**
     * Builds a one-second-tick countdown from the persistent timeout. Each tick stores the whole
     * seconds left in remainTime, so a 60000 ms timeout logs 59, 58 and so on, and the finish
     * stops the camera and closes the activity.
     */
    private void initTimerCount() {
        long cameraPersistentTimeOut = appPreferences.getCameraPersistentTimeOut();
        countDownTimer = new CountDownTimer(cameraPersistentTimeOut, 1000) {
            public void onTick(long millisUntilFinished) {
                remainTime = (millisUntilFinished / 1000);
                Log.e(TAG, "remaining time is -->" + remainTime);
            }

            public void onFinish() {
                cameraView.stop();
                finish();
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Resets the storage warnings and refreshes the record button from the current connection
        // state, which may also arm the fps fallback timer. It keeps the screen on while visible.
        // The first resume registers the listener and starts the camera; a later resume after a
        // pause cancels the close timer and calls startForReduceTime instead. updateUI runs last
        // and reapplies the current mode.
        super.onResume();
        mIsShowedNotEnoughSpaceWarning = false;
        mIsShowedNotEnoughSpaceError = false;
        updateUiWithCameraState(cameraManager.getConnectionState(), cameraView.isPreviewReady());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isFirstInit) {
            cameraManager.addEventListener(cameraManagerListener);
            isFirstInit = false;
            mainHandler.post(() -> cameraView.start());
        }

        if (!isStartCount) {
            isStartCount = true;
            countDownTimer.cancel();
            mainHandler.post(() -> cameraView.startForReduceTime());
            Log.e(TAG,"preview is ready->"+cameraView.isPreviewReady() +"camera is ready?--->"+cameraView.ismCameraReady());
        }
        updateUI();
    }

    @Override
    protected void onPause() {
        // Recording and streaming are stopped before the activity leaves the foreground, and the
        // UI is put back into its idle state.
        stopRecording();
        stopStreaming();
        // Removes every pending post on mainHandler at once: the recording and countdown polls,
        // the stream clock, and any camera start or fps restart that has not yet run.
        mainHandler.removeCallbacksAndMessages(null);
        isCountingDown = false;
        updateRecordingUi(false);
        setLoadingSpinnerVisible(false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Starts the close timer only if it is not already running; onResume cancels it.
        if (isStartCount) {
            isStartCount = false;
            countDownTimer.start();
        }

        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Listeners are detached before the view is destroyed. Both timers are cancelled so their
        // onFinish, which touches the camera view or the activity, cannot run afterward.
        cameraManager.removeEventListener(cameraManagerListener);
        cameraManager.removeAttachOrDetachListener(this);
        cameraView.destroy();
        countDownTimer.cancel();
        if (cameraInitTimer != null) {
            cameraInitTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both account helpers see every result first; the configurator result then resumes
        // streaming only when it returns RESULT_OK.
        facebookAccountUtils.onActivityResult(requestCode, resultCode, data);
        youTubeAccountUtils.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_YOUTUBE_LIVE_CONFIGURATION && resultCode == RESULT_OK) {
            startStreaming();
        }

    }

    /**
     * Seconds left on the close timer, written on each tick; it stays at -1 until the first tick.
     */
    long remainTime = -1;
    @OnClick(R.id.switch_camera_button)
    protected void onSwitchCameraButtonClick() {
        Log.d(TAG, "onSwitchCameraButtonClick");
        // Flips between the front and rear display of the camera view.
        cameraView.setIsDisplayFront(!cameraView.isDisplayFront());
    }

    @OnClick(R.id.close_button)
    protected void onCloseButtonClick() {
        Log.d(TAG, "onCloseButtonClick");
        finish();
    }

    @OnClick(R.id.gallery_button)
    protected void onGalleryButtonClick() {
        Intent intent = new Intent();
        intent.setClass(this, StandaloneGallery.class);
        startActivity(intent);
    }

    @OnClick(R.id.recorder_button)
    protected void onRecorderButtonClick() {
        // Handles three cases: a tap during a countdown cancels it, a tap while idle with a
        // countdown set starts the countdown poll, and any other tap captures at once. mainHandler
        // is cleared first, which stops both polls; the paths that need a poll restart it through
        // updateCountdownTimerEvent, startRecording or startOrStopCapture.
        Log.d(TAG, "onRecorderButtonClick");
        mIsShowedNotEnoughSpaceWarning = false;
        mIsShowedNotEnoughSpaceError = false;
        mainHandler.removeCallbacksAndMessages(null);

        if(isCountingDown){ // Stop countdown
            isCountingDown = false;
            updateRecordingUi(false);
            SegmentEventTracker.track(this, "Camera button tapped", new Properties().putValue("action", "Stop countdown"));

        }else if(!isRecording && countdownSettingMillis > 0){ // Start countdown
            // updateCountdownTimerEvent measures elapsed time from here, and the non-zero value
            // later makes startRecording begin without its delay.
            countdownStartTimeMillis = System.currentTimeMillis();
            isCountingDown = true;
            recorderButton.setImageResource(R.drawable.recorder_button_recording);
            updateCountdownTimerEvent();

            SegmentEventTracker.track(this, "Camera button tapped", new Properties().putValue("action", "Start countdown"));

        }else{ // Start/stop recording
            // Zero marks a direct start, so startRecording waits one second before it records.
            countdownStartTimeMillis = 0;
            switch (recorderMode){
                case PHOTO:
                    SegmentEventTracker.track(this, "Camera button tapped", new Properties().putValue("action", "Capture photo"));
                    break;
                case VIDEO:
                    if(isRecording){
                        SegmentEventTracker.track(this, "Camera button tapped", new Properties().putValue("action", "Stop video"));
                    }else{
                        SegmentEventTracker.track(this, "Camera button tapped", new Properties().putValue("action", "Start video"));
                    }
                    break;
                default:
                    break;
            }
            startOrStopCapture();
        }
    }

    @OnClick(R.id.switch_to_live)
    protected void switchToLiveButton() {
        // After the switch, checkExistOfAccount shows either the start-stream button or the
        // sign-in button, depending on whether an account name is stored.
        SegmentEventTracker.track(this, "Live tab tapped");
        switchToRecorderMode(RecorderMode.LIVE);
        checkExistOfAccount();

    }

    @OnClick(R.id.switch_to_photo)
    protected void switchToPhotoButton() {
        SegmentEventTracker.track(this, "Photo tab tapped");
        switchToRecorderMode(RecorderMode.PHOTO);
    }

    @OnClick(R.id.switch_to_video)
    protected void switchToVideoButton() {
        SegmentEventTracker.track(this, "Video tab tapped");
        switchToRecorderMode(RecorderMode.VIDEO);
    }

    @OnClick(R.id.sign_in_youtube_button)
    protected void signInYoutubeButton() {
        // The same button stops a running stream or starts a new one, based on whether
        // youTubeLiveStreamer exists.
        if (cameraView != null) {
            if (youTubeLiveStreamer != null ) {
                stopStreaming();
            } else {
                startStreaming();
            }
        }
    }

    @OnClick(R.id.live_stream_button)
    protected void onLiveStreamButton() {
        startStreaming();
    }

    @OnClick(R.id.light_button)
    protected void onLightButtonClick() {
        // Builds the three light options with the current setting flagged, hides the header while
        // the options view shows, and restores the header on dismiss. A choice updates the field
        // and the icon and is pushed to the camera view at once. The listener compares the chosen
        // option with these same instances.
        final RecordingOptionsView.Option optionNeutral = new RecordingOptionsView.Option(this, R.string.light_preference_setting_neutral, R.drawable.ic_white_neutral,  lightSetting == CameraView.LightSetting.NEUTRAL);
        final RecordingOptionsView.Option optionFront = new RecordingOptionsView.Option(this, R.string.light_preference_setting_front, R.drawable.ic_white_front,  lightSetting == CameraView.LightSetting.FRONT);
        final RecordingOptionsView.Option optionRear = new RecordingOptionsView.Option(this, R.string.light_preference_setting_rear, R.drawable.ic_white_rear,  lightSetting == CameraView.LightSetting.REAR);

        optionsView.setOptions(Arrays.asList(optionNeutral, optionFront, optionRear));
        headerView.setVisibility(View.GONE);
        optionsView.setVisibility(View.VISIBLE);
        optionsView.setEventListener(new RecordingOptionsView.EventListener() {
            @Override
            public void onOptionSelected(RecordingOptionsView.Option option) {
                if(option.equals(optionNeutral)){
                    lightSetting = CameraView.LightSetting.NEUTRAL;
                    lightButton.setImageResource(R.drawable.ic_white_neutral);
                }else if(option.equals(optionFront)){
                    lightSetting = CameraView.LightSetting.FRONT;
                    lightButton.setImageResource(R.drawable.ic_white_front);
                }else if(option.equals(optionRear)){
                    lightSetting = CameraView.LightSetting.REAR;
                    lightButton.setImageResource(R.drawable.ic_white_rear);
                }
                cameraView.setLightSetting(lightSetting);
            }
            @Override
            public void onDismiss() {
                optionsView.setVisibility(View.GONE);
                headerView.setVisibility(View.VISIBLE);
            }
        });
    }

    @OnClick(R.id.countdown_button)
    protected void onCountdownButtonClick() {
        // Same pattern for the countdown: the options map to 0, 3000, 5000 and 10000 ms. Nothing
        // is sent to the camera; the value is read on the next record tap.
        final RecordingOptionsView.Option optionOff = new RecordingOptionsView.Option(this, R.string.timer_setting_off, 0, countdownSettingMillis == 0);
        final RecordingOptionsView.Option optionThree = new RecordingOptionsView.Option(this, R.string.timer_setting_3s, 0, countdownSettingMillis == THREE_SECONDS_MILLIS);
        final RecordingOptionsView.Option optionFive = new RecordingOptionsView.Option(this, R.string.timer_setting_5s, 0, countdownSettingMillis == FIVE_SECONDS_MILLIS);
        final RecordingOptionsView.Option optionTen = new RecordingOptionsView.Option(this, R.string.timer_setting_10s, 0, countdownSettingMillis == TEN_SECONDS_MILLIS);

        optionsView.setOptions(Arrays.asList(optionOff, optionThree, optionFive, optionTen));
        headerView.setVisibility(View.GONE);
        optionsView.setVisibility(View.VISIBLE);
        optionsView.setEventListener(new RecordingOptionsView.EventListener() {
            @Override
            public void onOptionSelected(RecordingOptionsView.Option option) {
                if(option.equals(optionOff)){
                    countdownSettingMillis = 0;
                    countdownButton.setImageResource(R.drawable.ic_white_timeroff);
                }else if(option.equals(optionThree)){
                    countdownSettingMillis = THREE_SECONDS_MILLIS;
                    countdownButton.setImageResource(R.drawable.ic_white_timer3s);
                }else if(option.equals(optionFive)){
                    countdownSettingMillis = FIVE_SECONDS_MILLIS;
                    countdownButton.setImageResource(R.drawable.ic_white_timer5s);
                }else if(option.equals(optionTen)){
                    countdownSettingMillis = TEN_SECONDS_MILLIS;
                    countdownButton.setImageResource(R.drawable.ic_white_timer10s);
                }
            }

            @Override
            public void onDismiss() {
                optionsView.setVisibility(View.GONE);
                headerView.setVisibility(View.VISIBLE);
            }
        });
    }

    @OnClick(R.id.duration_button)
    protected void onDurationButtonClick() {
        // Same pattern for the length cap: the options map to 0, 30000, 60000 and 120000 ms. Every
        // non-zero cap uses the same duration-on icon.
        final RecordingOptionsView.Option optionOff = new RecordingOptionsView.Option(this, R.string.duration_setting_off, 0, durationSettingMillis == 0);
        final RecordingOptionsView.Option optionThirtySeconds = new RecordingOptionsView.Option(this, R.string.duration_setting_30s, 0, durationSettingMillis == THIRTY_SECONDS_MILLIS);
        final RecordingOptionsView.Option optionOneMinute = new RecordingOptionsView.Option(this, R.string.duration_setting_1min, 0, durationSettingMillis == ONE_MINUTE_MILLIS);
        final RecordingOptionsView.Option optionTwoMinutes = new RecordingOptionsView.Option(this, R.string.duration_setting_2min, 0, durationSettingMillis == TWO_MINUTES_MILLIS);

        optionsView.setOptions(Arrays.asList(optionOff, optionThirtySeconds, optionOneMinute, optionTwoMinutes));
        headerView.setVisibility(View.GONE); //Hide top-headerView
        optionsView.setVisibility(View.VISIBLE);
        optionsView.setEventListener(new RecordingOptionsView.EventListener() {
            @Override
            public void onOptionSelected(RecordingOptionsView.Option option) {
                if(option.equals(optionOff)){
                    durationSettingMillis = 0;
                    durationButton.setImageResource(R.drawable.ic_white_duration_off);
                }else if(option.equals(optionThirtySeconds)){
                    durationSettingMillis = THIRTY_SECONDS_MILLIS;
                    durationButton.setImageResource(R.drawable.ic_white_duration_on);
                }else if(option.equals(optionOneMinute)){
                    durationSettingMillis = ONE_MINUTE_MILLIS;
                    durationButton.setImageResource(R.drawable.ic_white_duration_on);
                }else if(option.equals(optionTwoMinutes)){
                    durationSettingMillis = TWO_MINUTES_MILLIS;
                    durationButton.setImageResource(R.drawable.ic_white_duration_on);
                }
            }

            @Override
            public void onDismiss() {
                optionsView.setVisibility(View.GONE);
                headerView.setVisibility(View.VISIBLE);
            }
        });
    }

    @OnClick(R.id.public_button)
    protected void onAccessButtonClick() {
        // Same pattern for broadcast privacy; the choice is passed to createLiveStream the next
        // time a broadcast is created.
        final RecordingOptionsView.Option optionPublic = new RecordingOptionsView.Option(this, R.string.string_public, 0, accessSetting == YouTubeAccountUtils.Privacy.PUBLIC);
        final RecordingOptionsView.Option optionUnlisted = new RecordingOptionsView.Option(this, R.string.string_unlisted, 0, accessSetting == YouTubeAccountUtils.Privacy.UNLISTED);
        final RecordingOptionsView.Option optionPrivate = new RecordingOptionsView.Option(this, R.string.string_private, 0, accessSetting == YouTubeAccountUtils.Privacy.PRIVATE);

        optionsView.setOptions(Arrays.asList(optionPublic, optionUnlisted, optionPrivate));
        headerView.setVisibility(View.GONE);
        optionsView.setVisibility(View.VISIBLE);
        optionsView.setEventListener(new RecordingOptionsView.EventListener() {
            @Override
            public void onOptionSelected(RecordingOptionsView.Option option) {
                if(option.equals(optionPublic)){
                    accessSetting = YouTubeAccountUtils.Privacy.PUBLIC;
                    publicButton.setImageResource(R.drawable.ic_white_privacy_public);
                }else if(option.equals(optionUnlisted)){
                    accessSetting = YouTubeAccountUtils.Privacy.UNLISTED;
                    publicButton.setImageResource(R.drawable.ic_white_privacy_unlisted);
                }else if(option.equals(optionPrivate)){
                    accessSetting = YouTubeAccountUtils.Privacy.PRIVATE;
                    publicButton.setImageResource(R.drawable.ic_white_privacy_private);
                }
            }
            @Override
            public void onDismiss() {
                optionsView.setVisibility(View.GONE);
                headerView.setVisibility(View.VISIBLE);
            }
        });
    }

    @OnClick(R.id.finish_stream_button)
    protected void onFinishStreamButtonClick() {
        // The stream stops only when the user confirms; the second, null listener leaves the other
        // choice without any action.
        ViewUtils.showPrompt(this, R.string.title_thank_you, R.string.message_finish_streaming, 0, R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopStreaming();
            }
        }, null);
    }

    /**
     * Hides the loading overlay in two steps: the logo scales out over 200 ms, and when that ends
     * the whole overlay slides down over 200 ms and is made INVISIBLE rather than GONE.
     */
    private void hideCameraInitView() {
        Transition scale = new Scale();
        scale.setDuration(200);
        scale.addListener(new Transition.TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(Transition transition) {
                Transition slideOut = new Slide(Gravity.BOTTOM);
                slideOut.setDuration(200);

                TransitionManager.beginDelayedTransition(layoutInitCamera, slideOut);
                layoutInitCamera.setVisibility(View.INVISIBLE);
            }
        });

        TransitionManager.beginDelayedTransition(layoutLogo, scale);
        layoutLogo.setVisibility(View.GONE);
    }

    /**
     * Receives preview, recording, capture, warning and error events from the camera view and
     * turns them into UI updates, toasts, dialogs and the sharing flow.
     */
    private final CameraView.CameraViewListener cameraViewListener = new CameraView.CameraViewListener() {

        @Override
        public void previewIsReady(boolean isReady) {
            // Check if we should update UI based on preview is ready
            if(isReady && liveCredentials == null){
                previewIsReady = true;
                cameraView.setShowWatermark(appPreferences.showWatermark());
                setLoadingSpinnerVisible(false);
                runOnUiThread(() -> hideCameraInitView());
            }
            updateUiWithCameraState(cameraManager.getConnectionState(), isReady);
        }

        @Override
        public void recordingStateDidChange(@NonNull CameraView.RecordingState newState) {
            // Mirrors the camera's own recording state; the start time is reset when recording
            // really begins, which can be up to a second after the tap.
            isRecording = (newState == CameraView.RecordingState.RECORDING);
            if(isRecording) {
                recordingStartTimeMillis = System.currentTimeMillis();
            }
            updateRecordingUi(isRecording);
        }

        @Override
        public void didTakePicture(final String path) {
            // The spinner shown by takePicture is dismissed here. The sharing dialog is posted to
            // mainHandler so it opens on the main looper with the saved file.
            setLoadingSpinnerVisible(false);
            Toast.makeText(RecorderActivity.this, R.string.recorder_activity_message_picture_taken, Toast.LENGTH_SHORT).show();
            SegmentEventTracker.track(RecorderActivity.this, "Capturing photo success");
            mainHandler.post(()-> showFacebookSharingDialog(new File(path)));
        }

        @Override
        public void didRecordVideo(final String path) {
            // The spinner shown by stopRecording is dismissed here before the sharing dialog is
            // posted with the saved video file.
            setLoadingSpinnerVisible(false);
            Toast.makeText(RecorderActivity.this, R.string.recorder_activity_message_video_recorded, Toast.LENGTH_SHORT).show();
            SegmentEventTracker.track(RecorderActivity.this, "Capturing video success");
            mainHandler.post(()-> showFacebookSharingDialog(new File(path)));

        }

        @Override
        public void onWarning(int errCode, @NonNull String warningMessage) {
            // Treat not enough space error as warning:
            if(errCode == 101){ // not enough space warning
                if(!mIsShowedNotEnoughSpaceWarning) {
                    Toast.makeText(RecorderActivity.this, R.string.recorder_error_not_enough_space, Toast.LENGTH_LONG).show();
                    mIsShowedNotEnoughSpaceWarning = true;
                }
            }else if (errCode == 100) { // recording stopped for lack of space
                if(!mIsShowedNotEnoughSpaceError){
                    Toast.makeText(RecorderActivity.this, R.string.recorder_stop_when_not_enough_space, Toast.LENGTH_LONG).show();
                    mIsShowedNotEnoughSpaceError = true;
                }
                stopRecording();
            }else{
                showErrorMessage(errCode, warningMessage);
            }
        }

        @Override
        public void onError(int errCode, @NonNull String errMessage) {

            if(errCode == -6) { // camera init failed
                errMessage = getString(R.string.recorder_activity_error_camera_init_failed);
                showErrorMessage(errCode, errMessage);
            }else{
                showErrorMessage(errCode, errMessage);
            }
            setLoadingSpinnerVisible(false);
        }
    };


    @Override
    public int desiredOrientation() {
        return Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Casts sharing intent to the app described by the given resolve info
     *
     * @param resolveInfo resolve info of the app which should handle sharing
     * @param url         data URL
     */
    private void shareToThirdParty(ResolveInfo resolveInfo, String url) {
        // setPackage sends the intent straight to the chosen app, with no system chooser, and the
        // URL travels as plain text.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.setPackage(resolveInfo.activityInfo.packageName);
        startActivity(shareIntent);
    }

    private void takePicture() {
        // The spinner stays up until didTakePicture or onError dismisses it.
        setLoadingSpinnerVisible(true, R.string.dialogs_title_processing, R.string.dialogs_message_please_wait, null);
        cameraView.takePicture();
    }

    private void startRecording() {
        // Does nothing if already recording or the camera is not connected. It also refuses when
        // less than 0.05 GB, about 50 MB, of external space is free.
        if (isRecording || !isCameraConnected()) {
            return;
        }

        float remainingSpaceGb = FileUtils.getExtAvailableSpaceGB();
        if(remainingSpaceGb < 0.05){
            Toast.makeText(this, R.string.recorder_activity_error_cannot_record_not_enough_space, Toast.LENGTH_LONG).show();
            return;
        }

        Log.d(TAG, "Starting recording.");
        // Resets the label, drops any earlier delayed start, and sizes the progress bar to the
        // cap; the int cast holds because the largest cap is 120000.
        setRecordingTimeText(0);
        videoDelayHandler.removeCallbacksAndMessages(null);
        recordingProgress.setProgress(0);
        recordingProgress.setMax((int) durationSettingMillis);

        // After a countdown start immediately, otherwise delay the start by one second.
        if(countdownStartTimeMillis > 0){
            cameraView.startRecording();
        } else {
            videoDelayHandler.postDelayed(()-> cameraView.startRecording(), 1000);
        }
        // Set before the camera has started, so the recording UI and the timer poll run during the
        // one-second delay too.
        isRecording = true;

        updateRecordingUi(true);
        updateRecordingTimerEvent();
    }

    private void stopRecording() {
        // If stop comes during the one-second start delay, removing the delayed post means the
        // camera never starts.
        if (!isRecording || !isCameraConnected()) {
            return;
        }

        Log.d(TAG, "Stopping recording.");
        videoDelayHandler.removeCallbacksAndMessages(null);

        // The processing spinner is shown only when the camera was really recording, because only
        // then does didRecordVideo or onError follow to dismiss it.
        if (cameraView.isRecording()) {
            setLoadingSpinnerVisible(true, R.string.dialogs_title_processing, R.string.dialogs_message_please_wait, null);
        }
        setRecordingTimeText(0);
        cameraView.stopRecording();
        updateRecordingUi(false);
        isRecording = false;
    }

    /**
     * Polls every 100 ms while recording and connected. It stops once elapsed time passes the cap:
     * with a 30000 ms cap, 30050 ms gives 50 > 0 and stops. Otherwise the label gets max(0, t -
     * 1000) - cap: with no cap, t = 5400 shows 4400; with a 30000 cap it passes -25600. While the
     * camera reports 0 ms, the start time keeps moving to now, so the progress bar stays at 0
     * until the camera reports time.
     */
    final void updateRecordingTimerEvent() {

        if (!isRecording || !isCameraConnected()) {
            return;
        }

        final long recordingDurationMillis = cameraView.getRecordingTimeMs();

        final long MAX_RECORDING_TIME_LIMIT = 3600000L;    // 1 HOUR
        final long MAX_RECORDING_TIME_LIMIT_WARNING = 3300000L;   // 55min

        if (recordingDurationMillis == MAX_RECORDING_TIME_LIMIT) {
            Toast.makeText(this, R.string.recorder_time_limit_stop_message, Toast.LENGTH_SHORT).show();
            stopRecording();
            return;
        } else if (recordingDurationMillis == MAX_RECORDING_TIME_LIMIT_WARNING) {
            Toast.makeText(this, R.string.recorder_time_limit_warning_message, Toast.LENGTH_SHORT).show();
        }

        if (durationSettingMillis > 0 && recordingDurationMillis-durationSettingMillis > 0) {
            stopRecording();
        } else {
            setRecordingTimeText(Math.max(0, recordingDurationMillis - 1000) - durationSettingMillis);
            long currentTimeMillis = System.currentTimeMillis();
            if(recordingDurationMillis <= 0) {
                recordingStartTimeMillis = currentTimeMillis;
            }
            recordingProgress.setProgress((int) (currentTimeMillis - recordingStartTimeMillis));
            mainHandler.postDelayed(this::updateRecordingTimerEvent, 100);
        }
    }

    @SuppressLint("DefaultLocale")
    final void updateCountdownTimerEvent() {

        if (!isCountingDown || !isCameraConnected()) {
            updateRecordingUi(false);
            return;
        }

        long timePassedMillis = System.currentTimeMillis() - countdownStartTimeMillis;
        if (timePassedMillis > countdownSettingMillis) {
            isCountingDown = false;
            countdownTimeTextView.setVisibility(View.GONE);
            updateRecordingUi(false);
            startOrStopCapture();
        }else{
            countdownTimeTextView.setVisibility(View.VISIBLE);
            countdownTimeTextView.setText(String.format("%d", (Math.abs(countdownSettingMillis - timePassedMillis + 900)/1000)));
            mainHandler.postDelayed(this::updateCountdownTimerEvent, 100);
        }
    }

    private void switchToRecorderMode(@NonNull RecorderMode recorderMode) {
        // Stops any recording and stream first, then recolors the tabs and shows the controls for
        // the mode. The record button appears in photo and video, the duration button only in
        // video, the countdown button in photo and video, and the privacy, live, sign-in and
        // YouTube controls only in live. When nothing is streaming, stopStreaming only resets
        // visibilities, and setting visibility after it hides the privacy button again outside
        // live mode.
        stopRecording();
        stopStreaming();

        Log.d(TAG, "Switching to recorder mode: " + recorderMode.name());
        this.recorderMode = recorderMode;

        final int activeTextColor = getResources().getColor(R.color.recorder_mode_button_active);
        final int inactiveTextColor = getResources().getColor(R.color.recorder_mode_button_inactive);

        switchToLiveButton.setTextColor(recorderMode == RecorderMode.LIVE ? activeTextColor : inactiveTextColor);
        switchToPhotoButton.setTextColor(recorderMode == RecorderMode.PHOTO ? activeTextColor : inactiveTextColor);
        switchToVideoButton.setTextColor(recorderMode == RecorderMode.VIDEO ? activeTextColor : inactiveTextColor);

        recordingTimeTextView.setVisibility(recorderMode == RecorderMode.VIDEO ? View.VISIBLE : View.GONE);
        recorderButton.setVisibility((recorderMode == RecorderMode.VIDEO || recorderMode == RecorderMode.PHOTO) ? View.VISIBLE : View.GONE);
        recorderButton.setImageResource(recorderMode == RecorderMode.VIDEO ? R.drawable.recorder_button : R.drawable.recorder_button_photo);

        youtubeImage.setVisibility(recorderMode == RecorderMode.LIVE ? View.VISIBLE : View.GONE);
        signInYoutubeButton.setVisibility(recorderMode == RecorderMode.LIVE ? View.VISIBLE : View.GONE);

        durationButton.setVisibility(recorderMode == RecorderMode.VIDEO ? View.VISIBLE : View.GONE);

        publicButton.setVisibility(recorderMode == RecorderMode.LIVE ? View.VISIBLE : View.GONE);
        countdownButton.setVisibility(recorderMode == RecorderMode.LIVE ? View.GONE : View.VISIBLE);

        liveStreamButton.setVisibility(recorderMode == RecorderMode.LIVE ? View.VISIBLE : View.GONE);

        // Runs last, so its visibility choices for the shared views (time label, close, gallery,
        // camera switch, header) take effect over any set above.
        updateRecordingUi(isRecording);
    }

    private void showErrorMessage(final int errCode, @NonNull final String errMessage){
        // Runs on the UI thread and is skipped while finishing. The title is the error title, the
        // code hint and the number, for example with -6 appended, and OK only closes the dialog.
        runOnUiThread(() -> {
            if(!isFinishing()){
                AlertDialog.Builder builder = new AlertDialog.Builder(RecorderActivity.this);
                String title = getString(R.string.error_title) + " " + getString(R.string.error_code_hint) + String.valueOf(errCode);
                builder.setTitle(title);
                builder.setMessage(errMessage);
                builder.setPositiveButton(R.string.dlg_ok, (dialog, which) -> {
                    // Only dismisses the dialog
                });
                builder.show();
            }
        });
    }

    private void updateUiWithCameraState(@NonNull CameraManager.CameraConnectionState newState, boolean isCameraViewReady) {
        // The record button is enabled only when the camera is connected and the view reports a
        // ready preview. Every call also resets the time label and sets isRecording to false.
        boolean readyToRecord = (newState == CameraManager.CameraConnectionState.CONNECTED) && isCameraViewReady;

        // Check if we should restart capture with lower fps
        int fps = appPreferences.getCameraFps();

        if (fps > MIN_FPS) {
            // A timer is started on a call made while connected but not ready, including the one
            // from onResume, unless one is already pending. It checks previewIsReady only when it
            // finishes.
            if (newState == CameraManager.CameraConnectionState.CONNECTED && !isCameraViewReady && cameraInitTimer == null) {
                cameraInitTimer = new CountDownTimer(appPreferences.getCameraInitTimeOut(), 1000) {
                    public void onTick(long millisUntilFinished) {
                        Log.d(TAG, "Camera Timer update: " + (millisUntilFinished / 1000));
                    }

                    public void onFinish() {
                        Log.d(TAG, "Camera Timer finished!");
                        cameraInitTimer = null;
                        if (previewIsReady) {
                            Log.d(TAG, "Preview is ready, ignoring camera timer.");
                        } else {
                            Log.d(TAG, "Restarting camera preview with lower fps...");
                            mainHandler.post(() -> {
                                cameraView.stop();
                                cameraView.setCameraViewListener(cameraViewListener);
                                appPreferences.setCameraFps(MIN_FPS);
                                cameraView.setFps(appPreferences.getCameraFps());
                                cameraView.start();
                            });
                        }
                    }
                }.start();
            }
        }

        recorderButton.setEnabled(readyToRecord);
        setRecordingTimeText(0);
        isRecording = false;
    }

    /**
     * Applies recording versus idle: a recording icon, the time label, and the close, gallery,
     * camera-switch and header hidden, with swipe and mode tabs disabled. The progress bar shows
     * only with a cap, the options view always closes, and the countdown label follows the
     * isCountingDown field, not the parameter.
     */
    private void updateRecordingUi(boolean isRecording) {
        if(isRecording){
            recorderButton.setImageResource(R.drawable.recorder_button_recording);
        }else{
            if (recorderMode == RecorderMode.PHOTO){
                recorderButton.setImageResource(R.drawable.recorder_button_photo);
            }else {
                recorderButton.setImageResource(R.drawable.recorder_button);
            }
        }
        recordingTimeTextView.setVisibility(isRecording ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(isRecording ? View.GONE : View.VISIBLE);
        galleryButton.setVisibility(isRecording ? View.GONE : View.VISIBLE);
        switchCameraButton.setVisibility(isRecording ? View.GONE : View.VISIBLE);
        cameraView.setAngleSwipeEnabled(!isRecording);
        headerView.setVisibility(isRecording ? View.GONE : View.VISIBLE);

        optionsView.setVisibility(View.GONE);
        recordingProgress.setVisibility( isRecording && durationSettingMillis > 0 ? View.VISIBLE : View.GONE);
        countdownTimeTextView.setVisibility(isCountingDown ? View.VISIBLE : View.GONE);

        switchToLiveButton.setEnabled(!isRecording);
        switchToPhotoButton.setEnabled(!isRecording);
        switchToVideoButton.setEnabled(!isRecording);

    }

    private boolean isCameraConnected(){
        // Recording and countdown only start or continue while this reports CONNECTED.
        return cameraManager.getConnectionState() == CameraManager.CameraConnectionState.CONNECTED;
    }

    private void setRecordingTimeText(long passedTimeMs) {
        String formattedTime = TimeFormatterUtils.durationStringFromMillis(passedTimeMs, TimeFormatterUtils.Format.HHMMSS);
        // The formatted time is prefixed with a bullet and a space.
        recordingTimeTextView.setText(String.format("\u2022 %s", formattedTime));
    }

    private void showFacebookSharingDialog(File mediaFile) {
        // The dialog appears only when shouldHideFacebookDialogAfterRecord returns true. Ticking
        // don't show again writes false to that preference, so later captures skip the dialog. On
        // post, the file uploads directly if publish permission exists; otherwise a login comes
        // first and the upload follows only if login succeeds.
        if (appPreferences.shouldHideFacebookDialogAfterRecord()) {
            CustomSharingDialogUtil.createDialog(RecorderActivity.this, mediaFile, true, CustomSharingDialogUtil.DialogStyle.FACEBOOK,
                    (didCancel, message, dontShowAgainChecked) -> {
                        if (dontShowAgainChecked) {
                            SegmentEventTracker.track(RecorderActivity.this, "Don't show Facebook sharing popup selected");
                            appPreferences.setHideFacebookDialogAfterRecord(false);
                        }
                        if (!didCancel) {
                            SegmentEventTracker.track(RecorderActivity.this, "Facebook sharing post button tapped");

                            FacebookUploadUtils.UploadCompletion uploadCompletion = (isSuccess, error) -> {
                                if (isSuccess && error == null) {
                                    Toast.makeText(RecorderActivity.this, R.string.custom_sharing_dialog_shared_success, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(RecorderActivity.this, R.string.custom_sharing_dialog_shared_error, Toast.LENGTH_SHORT).show();
                                }
                            };

                            if (!facebookAccountUtils.hasPublishPermissions()) {
                                facebookAccountUtils.login(RecorderActivity.this, true, (isSuccess, error) -> {
                                    if (isSuccess && error == null) {
                                        // After a successful login from here, setSkipLoginScreen
                                        // is set to false before the upload starts.
                                        appPreferences.setSkipLoginScreen(false);
                                        facebookUploadUtils.uploadMediaFileToFacebook(RecorderActivity.this, mediaFile, message, uploadCompletion);
                                    } else {
                                        Toast.makeText(RecorderActivity.this, R.string.login_activity_auth_failed, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                facebookUploadUtils.uploadMediaFileToFacebook(RecorderActivity.this, mediaFile, message, uploadCompletion);
                            }
                        }
                    }).show();
        }
    }

    /**
     * STANDARD_360 crops with no rotation, and FLAT_PREVIEW neither crops nor rotates and keeps
     * the current size. FLAT_FULLSCREEN rotates 90 degrees and swaps the container's sides, so a
     * 1080x1920 container gives a 1920x1080 view that fills it once rotated. New params are
     * applied only when the size changes, so the layout listener does not re-apply identical
     * params on every pass.
     */
    private void updateViewfinderWithType(ViewfinderType viewfinderType){
        if(viewfinderType == ViewfinderType.STANDARD_360){
            cameraView.setShouldCropImage(true);
            cameraView.setRotation(0);
        }else if(viewfinderType == ViewfinderType.FLAT_FULLSCREEN){
            cameraView.setShouldCropImage(false);
            cameraView.setRotation(90);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cameraViewContainer.getHeight(), cameraViewContainer.getWidth());
            params.gravity = Gravity.CENTER;
            params.setMargins(0,0,0,0);
            if (params.width != cameraView.getLayoutParams().width || params.height != cameraView.getLayoutParams().height) {
                cameraView.setLayoutParams(params);
            }
        }else if(viewfinderType == ViewfinderType.FLAT_PREVIEW){
            cameraView.setShouldCropImage(false);
            cameraView.setRotation(0);
        }
    }

    private void startOrStopCapture() {
        // Any pending delayed start is dropped first, so a second tap during the start delay
        // cancels it instead of stacking another.
        videoDelayHandler.removeCallbacksAndMessages(null);
        switch (recorderMode){
            case PHOTO:
                takePicture();
                break;
            case VIDEO:
                if(isRecording){
                    // A tap earlier than this only resumes the timer poll that the tap cleared,
                    // and recording continues. If the camera has not started yet, the tap goes to
                    // stopRecording.
                    if(cameraView.isRecording() && cameraView.getRecordingTimeMs() < 2600) { // wait at least 2.6 sec of recording before stopping
                        updateRecordingTimerEvent();
                    }else{
                        stopRecording();
                    }
                }else{
                    startRecording();
                }
                break;
            // Live mode has no capture here; streaming uses its own buttons.
            default:
                break;
        }
    }

    // Loading spinner:

    private void setLoadingSpinnerVisible(boolean isVisible){
        // Uses the default processing title and message with no cancel button.
        setLoadingSpinnerVisible(isVisible, R.string.dialogs_title_processing, R.string.dialogs_message_please_wait, null);
    }

    /**
     * Resolves the resource ids into strings and passes them on.
     */
    private void setLoadingSpinnerVisible(boolean isVisible, int titleResId, int messageResId, @Nullable DialogInterface.OnCancelListener onCancelListener){
        final String title = getResources().getString(titleResId);
        final String message = getResources().getString(messageResId);
        setLoadingSpinnerVisible(isVisible, title, message, onCancelListener);
    }

    private void setLoadingSpinnerVisible(boolean isVisible, String title, String message, @Nullable final DialogInterface.OnCancelListener onCancelListener){
        // At most one dialog exists: a show request while one is open is ignored, including any
        // new title or message, and a hide request with none open does nothing. The dialog cannot
        // be cancelled by back or outside touch; a cancel button appears only when a listener is
        // given, and it passes the dialog to that listener.
        runOnUiThread(() -> {
            if(isVisible && loadingIndicator == null){
                Context context =  new ContextThemeWrapper(this, R.style.AppTheme_NoActionBar);
                loadingIndicator = new ProgressDialog(context);
                loadingIndicator.setTitle(title);
                loadingIndicator.setMessage(message);
                loadingIndicator.setCancelable(false);
                if(onCancelListener != null){
                    String cancelTitle = getResources().getString(R.string.dialogs_button_cancel);
                    loadingIndicator.setButton(ProgressDialog.BUTTON_NEGATIVE, cancelTitle, (dialogInterface, i) -> {
                        Log.d(TAG, "Cancelled");
                        onCancelListener.onCancel(loadingIndicator);
                    });
                }
                loadingIndicator.show();
            }else if(!isVisible && loadingIndicator != null){
                loadingIndicator.dismiss();
                loadingIndicator = null;
            }
        });
    }

    public void startStreaming() {
        // Chains the steps: credentials, broadcast creation, share dialog, then publishing. Each
        // failure path hides the spinner, clears liveCredentials and shows a toast. Declining in
        // the share dialog or failing to get credentials brings back the start-stream button.
        getGoogleCredentials((credential, error) -> {
            if(credential != null && error == null){
                // An account may have just been chosen, so this swaps the sign-in button for the
                // start-stream button.
                checkExistOfAccount();
                setLoadingSpinnerVisible(true, "Preparing stream", "Please wait while the stream is being prepared. This might take a while.", null);

                // Set before creation begins so previewIsReady callbacks during setup skip their
                // one-time preview setup.
                liveCredentials = credential;
                createLiveStream(liveCredentials, accessSetting, (broadcast, stream, errorStream) -> {
                    if(broadcast != null && stream != null && errorStream == null){
                        // The viewer watch URL is built from the broadcast id and offered in the
                        // share dialog.
                        final String url = "https://www.youtube.com/watch?v=" + broadcast.getId();
                        setLoadingSpinnerVisible(false);
                        showCustomShareDialog(url, startStreaming -> {
                            if(startStreaming){
                                setLoadingSpinnerVisible(true, "Preparing stream", "Please wait while the stream is being prepared. This might take a while.", null);
                                startStreamingForUrl(broadcast, stream, (liveBroadcast, liveStream, streamError) -> {
                                    setLoadingSpinnerVisible(false);
                                    if(liveBroadcast != null && liveStream != null && streamError == null){
                                        Log.i(TAG, "Now streaming...");
                                        Toast.makeText(this, "Streaming started", Toast.LENGTH_SHORT).show();
                                        // Storing the id lets stopStreaming end the broadcast on
                                        // YouTube instead of only stopping local publishing.
                                        liveBroadcastId = liveBroadcast.getId();

                                        signInYoutubeButton.setVisibility(View.GONE);
                                        liveStreamButton.setVisibility(View.GONE);
                                        finishStreamButton.setVisibility(View.VISIBLE);
                                        finishStreamLayout.setVisibility(View.VISIBLE);
                                        txtNumberViewer.setVisibility(View.VISIBLE);
                                        timeStreamingLayout.setVisibility(View.VISIBLE);
                                        viewersButton.setVisibility(View.VISIBLE);
                                        lightButton.setVisibility(View.GONE);
                                        publicButton.setVisibility(View.GONE);
                                        closeButton.setVisibility(View.GONE);
                                        switchCameraButton.setVisibility(View.GONE);
                                        galleryButton.setVisibility(View.GONE);
                                        youtubeImage.setVisibility(View.GONE);


                                        mStartTime = System.currentTimeMillis();
                                        // Any earlier clock is removed before posting, so only one
                                        // clock loop runs.
                                        mainHandler.removeCallbacks(updateTimer);
                                        mainHandler.postDelayed(updateTimer, 1000);

                                    }else{
                                        Log.e(TAG, "Streaming failed: " + streamError);
                                        Toast.makeText(this, streamError, Toast.LENGTH_SHORT).show();
                                        liveCredentials = null;
                                        // startStreamingForUrl creates the streamer before
                                        // publishing, so it exists when this failure callback
                                        // runs.
                                        youTubeLiveStreamer.stopPublishing();
                                        youTubeLiveStreamer = null;
                                    }
                                }, count -> mainHandler.post(() -> {
                                    String txt = count > 1 ? count + " " + getResources().getString(R.string.txt_viewers) : count + " " + getResources().getString(R.string.txt_viewer);
                                    txtNumberViewer.setText(txt);
                                }));
                            }else{
                                liveCredentials = null;
                                signInYoutubeButton.setVisibility(View.GONE);
                                liveStreamButton.setVisibility(View.VISIBLE);
                            }
                        });
                    }else{
                        setLoadingSpinnerVisible(false);
                        liveCredentials = null;
                        Toast.makeText(this, errorStream, Toast.LENGTH_SHORT).show();
                    }
                });
            }else{
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                signInYoutubeButton.setVisibility(View.GONE);
                liveStreamButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void stopStreaming() {
        // Stops the stream clock and brings back the idle controls. If a streamer exists but no
        // broadcast id was stored, only local publishing stops. With an id and credentials,
        // YouTube is asked to end the broadcast, and the callback then stops publishing, clears
        // state, reapplies the mode and refreshes the account buttons. With neither, only
        // visibilities change.
        mainHandler.removeCallbacks(updateTimer);
        finishStreamButton.setVisibility(View.GONE);
        finishStreamLayout.setVisibility(View.GONE);

        txtNumberViewer.setVisibility(View.GONE);
        timeStreamingLayout.setVisibility(View.GONE);
        viewersButton.setVisibility(View.GONE);

        publicButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        lightButton.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        galleryButton.setVisibility(View.VISIBLE);

        if(youTubeLiveStreamer != null && liveBroadcastId == null){
            youTubeLiveStreamer.stopPublishing();
            youTubeLiveStreamer = null;
        }else if(liveBroadcastId != null && liveCredentials != null){
            youTubeAccountUtils.stopLiveStream(this, liveBroadcastId, liveCredentials, success -> {
                youTubeLiveStreamer.stopPublishing();
                youTubeLiveStreamer = null;
                liveBroadcastId = null;
                liveCredentials = null;
                youtubeImage.setVisibility(View.VISIBLE);
                // Calls stopStreaming again, which now only resets visibilities because the ids
                // were just cleared.
                switchToRecorderMode(recorderMode);
                checkExistOfAccount();
                Log.d(TAG, "Live stream stopped.");
            });
        }
    }

    private void checkExistOfAccount() {
        // A stored account name means the user can stream at once; without one, the sign-in button
        // is offered.
        String accountName = appPreferences.getYouTubeAccountName();
        if(accountName != null ) {
            liveStreamButton.setVisibility(View.VISIBLE);
            signInYoutubeButton.setVisibility(View.GONE);
        } else {
            liveStreamButton.setVisibility(View.GONE);
            signInYoutubeButton.setVisibility(View.VISIBLE);
        }
    }

    private void getGoogleCredentials(GoogleCredentialsCompletion completion){
        // With a stored account, credentials are built at once. Otherwise the account picker runs:
        // an error returns null with the error, and any chosen name, even null, is saved, with
        // null credentials for a null name.
        String accountName = appPreferences.getYouTubeAccountName();
        if(accountName == null){
            youTubeAccountUtils.chooseAccount(this, (chosenAccountName, error) -> {
                if(error != null){
                    completion.onCompleted(null, error);
                }else{
                    Log.d(TAG, "YouTube Account chosen: " + chosenAccountName);
                    appPreferences.setYouTubeAccountName(chosenAccountName);
                    GoogleAccountCredential credentials = chosenAccountName != null ? youTubeAccountUtils.getCredentialsForAccount(chosenAccountName) : null;
                    completion.onCompleted(credentials, null);
                }
            });
        }else{
            GoogleAccountCredential credentials = youTubeAccountUtils.getCredentialsForAccount(accountName);
            completion.onCompleted(credentials, null);
        }
    }

    private void showStreamUrlAlert(String url, SuccessRunnable completion){
        // The URL sits in an editable field. Start reports true; Cancel or back reports false.
        // Share reopens the dialog, because a button press closes it, and sends the URL through
        // ACTION_SEND.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Your Streaming url");
        builder.setMessage("Share this URL with your friends");

        EditText input = new EditText(this);
        input.setText(url);
        builder.setView(input);

        builder.setPositiveButton("Start Streaming", (dialog, whichButton) -> {
            completion.run(true);
        });

        builder.setNeutralButton("Share", (dialogInterface, i) -> mainHandler.post(() -> {
            showStreamUrlAlert(url, completion);

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Lyfie live stream: " + url);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);

        }));

        builder.setNegativeButton("Cancel", (dialogInterface, i) -> completion.run(false));
        builder.setOnCancelListener(dialogInterface -> completion.run(false));
        builder.show();
    }

    private void createLiveStream(@NonNull GoogleAccountCredential accountCredential, @NonNull YouTubeAccountUtils.Privacy privacy, @NonNull StreamCreationCompletion completion){
        // Creates the broadcast with a fixed title. When creation fails with exactly the
        // setup-required message, the configurator is opened and the completion is not called;
        // onActivityResult restarts streaming on RESULT_OK. Other failures show a toast and return
        // the error.
        String title = "Lyfieview";
        youTubeAccountUtils.createLiveStream(this, title, privacy, accountCredential, (broadcast, stream, errorCreateLiveStream) -> {
            if(broadcast == null || stream == null){
                // Check if error contains string indicating that live stream setup is required
                final String setupMissingErrString = "Youtube account must be setup for live streaming";
                if(errorCreateLiveStream != null && errorCreateLiveStream.equals(setupMissingErrString)){
                    final Intent intent = new Intent(this, YouTubeLiveConfiguratorActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_YOUTUBE_LIVE_CONFIGURATION);
                }else{
                    Toast.makeText(this, errorCreateLiveStream, Toast.LENGTH_SHORT).show();
                    completion.onStreamCreationCompletion(null, null, errorCreateLiveStream);
                }
            }else{
                Log.i(TAG, "Account correctly configured and live stream created!");
                completion.onStreamCreationCompletion(broadcast, stream, null);
            }
        });
    }

    @NonNull
    private String rtmpUrlFromStream(LiveStream liveStream){
        final String streamName = liveStream.getCdn().getIngestionInfo().getStreamName();
        final String ingestionAddress = liveStream.getCdn().getIngestionInfo().getIngestionAddress();
        return ingestionAddress + "/" + streamName;
    }

    private void startStreamingForUrl(@NonNull LiveBroadcast broadcast, @NonNull LiveStream stream, @NonNull YouTubeAccountUtils.StreamCompletion streamCompletion, YouTubeAccountUtils.ListenerConcurrentViewers listenerConcurrentViewers){
        // The local cameraView shadows the field; this.cameraView is wrapped as the frame source.
        // Publishing to the RTMP URL starts before YouTube is told to go live. A frame is captured
        // at once if the preview is ready, and credentials are rebuilt from the stored account
        // name for publishing.
        Log.d(TAG, "Starting streaming...");
        SrsCameraView cameraView = new SrsCameraViewLyfie(this.cameraView);

        youTubeLiveStreamer = new YouTubeLiveStreamer(this);
        String rtmpUrl = rtmpUrlFromStream(stream);
        youTubeLiveStreamer.stream(cameraView, rtmpUrl);
        if (this.cameraView.isPreviewReady()) {
            this.cameraView.captureFrame();
        }

        String accountName = appPreferences.getYouTubeAccountName();
        GoogleAccountCredential accountCredential = youTubeAccountUtils.getCredentialsForAccount(accountName);
        youTubeAccountUtils.publishLiveStream(this, broadcast, stream, accountCredential, listenerConcurrentViewers, streamCompletion);
    }

    private void showCustomShareDialog(String url, SuccessRunnable completion){
        // Choosing a share target dismisses the dialog, then posts both a fresh copy of it and the
        // share intent, so the user comes back to the dialog. Start reports true and cancel
        // reports false.
        FragmentManager fragmentManager = getSupportFragmentManager();
        CustomShareDialog customShareDialog = new CustomShareDialog();
        customShareDialog.setEventListener(new CustomShareDialog.EventListener() {
            @Override
            public void onShareItemClick(ResolveInfo target) {
                customShareDialog.dismiss();
                mainHandler.post(() -> {
                    showCustomShareDialog(url, completion);
                    shareToThirdParty(target, url);
                });
            }

            @Override
            public void onStartStreamButtonClick() {
                completion.run(true);
            }

            @Override
            public void onCancelShareClick() {
                completion.run(false);
            }
        });
        customShareDialog.show(fragmentManager, "Sharing Dialog");
    }


    /**
     * A yes or no result from the share dialogs; true means go ahead and stream.
     */
    interface SuccessRunnable {
        void run(boolean isSuccess);
    }

    /**
     * On success, broadcast and stream are set and error is null; on failure, error carries the
     * message.
     */
    interface StreamCreationCompletion {
        void onStreamCreationCompletion(LiveBroadcast broadcast, LiveStream stream, String error);
    }

    /**
     * Exactly one of credential and error is expected to be set on most paths; the account picker
     * can return both as null.
     */
    interface GoogleCredentialsCompletion {
        void onCompleted(@Nullable GoogleAccountCredential credential, @Nullable String error);
    }

    /**
     * Lets only the first onResume register the camera listener and do a full camera start.
     */
    private boolean isFirstInit = true;

    /**
     * Shared by every UI poll and posted camera step, so onPause and the record tap can cancel
     * them all together.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Updates the stream clock as mm:ss once a second: 125000 ms shows 02:05, and minutes do not
     * wrap, so 3725 s shows 62:05. It reposts itself until stopStreaming or onPause removes it.
     */
    private Runnable updateTimer = new Runnable() {
        @SuppressLint("DefaultLocale")
        @Override
        public void run() {
            final long time = System.currentTimeMillis();
            long spentTime = time - mStartTime;
            long minutes = (spentTime / 1000) / 60;
            long seconds = (spentTime / 1000) % 60;
            txtTimeStreaming.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
            mainHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Called through CameraManager when the camera is detached; it cancels the close timer and
     * closes the screen at once instead of waiting for it.
     */
    @Override
    public void cameraUnplugged() {
        countDownTimer.cancel();
        cameraView.stop();
        finish();
    }

    private enum RecorderMode {
        PHOTO,
        VIDEO,
        LIVE
    }

    public void updateUI() {
        // Reapplies the current mode, which also stops any recording or stream; live mode then
        // refreshes the account buttons.
        if (recorderMode == RecorderMode.PHOTO) {
            switchToRecorderMode(RecorderMode.PHOTO);
        } else if (recorderMode == RecorderMode.VIDEO) {
            switchToRecorderMode(RecorderMode.VIDEO);
        } else {
            switchToRecorderMode(RecorderMode.LIVE);
            checkExistOfAccount();
        }
    }

    private void showLoadingScreen() {
        // Uses the user's loading picture, decoded from its file, when one is set, and the bundled
        // background otherwise. The spinner rotates without end until hideCameraInitView hides the
        // overlay.
        File customCameraLoadingPicture = appPreferences.getCustomCameraLoadingPicture();
        if (customCameraLoadingPicture != null) {
            Bitmap myBitmap = BitmapFactory.decodeFile(customCameraLoadingPicture.getAbsolutePath());
            imgBgCameraInit.setImageBitmap(myBitmap);
        } else {
            imgBgCameraInit.setImageResource(R.drawable.camera_init_bg_default);
        }
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
        rotation.setRepeatCount(Animation.INFINITE);
        imgInitCameraSpinner.startAnimation(rotation);
    }

    /**
     * Each viewfinder layout carries a fixed integer code from 1 to 3.
     */
    public enum ViewfinderType {
        STANDARD_360(1),
        FLAT_FULLSCREEN(2),
        FLAT_PREVIEW(3);

        private final int value;

        ViewfinderType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps a stored code back to its type; any other code, such as 4, throws
         * IllegalArgumentException. This overloads the enum's built-in valueOf(String).
         */
        public static ViewfinderType valueOf(int value) {

            for (ViewfinderType viewfinderType : ViewfinderType.values()) {
                if (viewfinderType.getValue() == value) {
                    return viewfinderType;
                }
            }
            throw new IllegalArgumentException("Not a valid enum value");
        }
    }
}
