/*
 * Shows one spherical video or photo, taken from a bundle extra or picked from the gallery, in the
 * SphericalMediaPlayer view, and lets the user switch view modes, play, pause, seek, edit, filter,
 * delete and share it. onCreate reads the path and media type, fits the controls to that type,
 * then loads the file into the player after a short delay. Player events come back through
 * mHandler and the frame, tap and angle listeners, which keep the seek bar, time labels and
 * control visibility in step. Flat mode swaps the spherical view for a plain VideoView or a
 * Glide-loaded ImageView that shares the same seek bar. Sharing to another app uploads the file to
 * Firebase Storage, wraps its download URL in a Branch short link and sends that link to the
 * chosen app.
 */
package com.taldarel.lyfieview.legacy.usbcamera;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.taldarel.lyfieview.LyfieApplication;
import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.data.AppPreferences;
import com.taldarel.lyfieview.legacy.player.SphericalMediaPlayer;
import com.taldarel.lyfieview.ui.screens.CustomSharingDialogUtil;
import com.taldarel.lyfieview.ui.screens.EditVideoActivity;
import com.taldarel.lyfieview.ui.screens.SplashActivity;
import com.taldarel.lyfieview.ui.screens.filter.PhotoFilterActivity;
import com.taldarel.lyfieview.ui.screens.fullsharing.FullSharingDialog;
import com.taldarel.lyfieview.util.FacebookAccountUtils;
import com.taldarel.lyfieview.util.FacebookUploadUtils;
import com.taldarel.lyfieview.util.FileUtils;
import com.taldarel.lyfieview.util.SegmentEventTracker;
import com.taldarel.lyfieview.util.TimeFormatterUtils;
import com.taldarel.lyfieview.util.YouTubeAccountUtils;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.vr.sdk.widgets.video.VrVideoView;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

import java.io.File;
import java.util.UUID;

import javax.inject.Inject;

/**
 * mSourceFilePath and mType describe the current media, and every load, share, edit, delete and
 * cardboard path reads them. isPaused and isUiControlsVisible record what the player is doing and
 * what the controls show, and most handlers update both through togglePause, stopPlayer and
 * setUiControlsVisible rather than setting views directly.
 */
public class SphericalPlayerActivity extends AppCompatActivity {
    private static final String TAG = SphericalPlayerActivity.class.getSimpleName();

    /**
     * These three keys are written in onSaveInstanceState and read back in onRestoreInstanceState.
     * onCreate also reads "progressTime" and "isPaused" from the bundle_video extra, using the
     * same strings as literals, which are the keys navigateToCardBoardView writes.
     */
    private static final String STATE_PROGRESS_TIME = "progressTime";
    private static final String STATE_VIDEO_DURATION = "videoDuration";
    private static final String STATE_IS_PAUSED = "isPaused";
    /**
     * Request code for the gallery picker started in showVideoPicker; onActivityResult loads the
     * returned video under this case.
     */
    private static final int SELECT_VIDEO_REQUEST = 1000;
    /**
     * Request code for PhotoFilterActivity; its result carries the filtered photo path, which
     * replaces the current media.
     */
    public static final int EDIT_PHOTO_REQUEST = 1001;
    /**
     * Matched in onRequestPermissionsResult; a grant there attaches the player listeners the same
     * way an existing grant does in requestExternalStoragePermission.
     */
    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;

    /**
     * The bundle keys for path and media type; onCreate and navigateToCardBoardView spell the same
     * strings as literals instead of using these constants.
     */
    public static final String BUNDLE_KEY_VIDEO_PATH          = "path";
    public static final String BUNDLE_KEY_MEDIA_TYPE          = "type";

    /**
     * Values for mType. mType starts at -1, and every check compares it only with MEDIA_VIDEO, so
     * -1 is handled like a photo everywhere.
     */
    public static final int MEDIA_VIDEO = 0;
    public static final int MEDIA_PHOTO  = 1;

    /**
     * Activity-level view modes. SPHERICAL, LITTLE_PLANET and GLOBE map onto
     * SphericalMediaPlayer.ViewMode, CARDBOARD hands the media to a separate cardboard activity,
     * and FLAT hides the spherical player behind the flat viewer layout.
     */
    public enum ViewMode {
        SPHERICAL,
        LITTLE_PLANET,
        GLOBE,
        CARDBOARD,
        FLAT,
    }

    /**
     * Passed as true in showVideoPicker to ask the picker for items already stored on the device.
     */
    private static final String EXTRA_LOCAL_ONLY = "android.intent.extra.LOCAL_ONLY";

    /**
     * Filled by the application component in onCreate; nothing may read it before that injection
     * call.
     */
    @Inject
    AppPreferences appPreferences;

    /**
     * Built with the activity, so it exists before onActivityResult forwards upload results to it.
     */
    private final FacebookUploadUtils facebookUploadUtils = new FacebookUploadUtils();
    private FacebookAccountUtils facebookAccountUtils;
    private YouTubeAccountUtils youTubeAccountUtils;

    @BindView(R.id.spherical_video_player)
    SphericalMediaPlayer videoPlayer;
    @BindView(R.id.video_flat)
    VideoView mVideoFlat;
    @BindView(R.id.play_pause_button)
    ImageView playPauseButton;
    @BindView(R.id.seek_bar)
    SeekBar seekBar;
    @BindView(R.id.current_time)
    TextView currentTimeTextView;
    @BindView(R.id.duration)
    TextView durationTextView;
    @BindView(R.id.bottom_controls_layer)
    RelativeLayout bottomControls;
    @BindView(R.id.bottom_bar)
    LinearLayout bottomBar;
    @BindView(R.id.ui_controls)
    RelativeLayout uiControls;
    @BindView(R.id.layout_touch)
    LinearLayout mLinearLayoutTouch;
    @BindView(R.id.touch_icon)
    ImageView mImageViewTouch;
    @BindView(R.id.layout_motion)
    LinearLayout mLinearLayoutMotion;
    @BindView(R.id.motion_icon)
    ImageView mImageViewMotion;
    @BindView(R.id.flat_viewer_layout)
    RelativeLayout mFlatViewerLayout;
    @BindView(R.id.img_flat)
    ImageView mImgFlatViewer;
    @BindView(R.id.layout_back)
    LinearLayout mLinearLayoutBack;
    @BindView(R.id.imageView_back)
    ImageView mImageViewBack;
    @BindView(R.id.current_view_mode_layout)
    LinearLayout mCurrentViewModeLayout;
    @BindView(R.id.img_current_view_mode)
    ImageView mImgCurrentViewMode;
    @BindView(R.id.switching_view_mode_layout)
    LinearLayout mLayoutViewModes;
    @BindView(R.id.edit_button)
    LinearLayout editButton;
    @BindView(R.id.filter_button)
    LinearLayout filterButton;
    @BindView(R.id.img_indication)
    ImageView mIconIndication;

    /**
     * Starts true because loading does not play until the player is ready. togglePause flips it,
     * and onPause, stopPlayer and the cardboard path force it back to true.
     */
    private boolean isPaused = true;
    /**
     * Set from the incoming bundle; when true, MSG_LOADED seeks to mProgressTime and pauses again
     * if the bundle said paused.
     */
    private boolean mBackFBPlayer = false;
    private int mProgressTime;
    /**
     * Chooses which of the drag and motion icons updateUiWithPlayerStatus draws as active.
     */
    private boolean isTouch = true;
    private String mSourceFilePath = null;
    /**
     * Stays -1 until a bundle or the gallery picker supplies a type.
     */
    private int mType = -1;
    /**
     * setUiControlsVisible only acts when this differs from the requested state, so repeated show
     * or hide calls do nothing.
     */
    private boolean isUiControlsVisible = true;
    private static boolean mFullScreen = false;
    /**
     * Created for each third-party share and dismissed when the upload fails, when the link step
     * ends, or in onDestroy.
     */
    private ProgressDialog loadingIndicator = null;
    /**
     * Decides whether togglePause and the seek bar act on the flat VideoView or on the spherical
     * player.
     */
    private ViewMode viewMode = ViewMode.SPHERICAL;

    /**
     * Carries the delayed media load and the first run of the flat-view progress updater;
     * onDestroy clears everything queued on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Polls the flat VideoView every 100 ms while it plays and copies its position onto the seek
     * bar. It reposts itself only while playing, so a pause ends the loop; FLAT mode and
     * togglePause post it again on mainHandler, but the repeats are queued on the seek bar itself.
     */
    private Runnable updateFlatViewVideoDuration = new Runnable() {
        @Override
        public void run() {
            if (mVideoFlat.isPlaying()) {
                seekBar.setProgress(mVideoFlat.getCurrentPosition());

                seekBar.postDelayed(updateFlatViewVideoDuration, 100);
            }
        }
    };

    private static final boolean DEBUG = false;
    /**
     * ButterKnife.bind must run before any bound view is touched, and injection before
     * appPreferences is read, so both come first. The media load is then delayed, while the
     * controls and the flat viewer are set up at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
        setContentView(R.layout.spherical_activity_main);
        ButterKnife.bind(this);

        LyfieApplication.getComponent(this).inject(this);

        facebookAccountUtils = new FacebookAccountUtils(this);

        if(mFullScreen) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        youTubeAccountUtils = new YouTubeAccountUtils(this);
        youTubeAccountUtils.setEventListener(youTubeUtilsEventListener);

        // The player reports loaded, error and completion events as messages to mHandler on the
        // main thread.
        videoPlayer.setMainHandler(mHandler);

        // The player is made square with the longer screen side. For example, a 1080 by 1920
        // display gives a 1920 by 1920 view, so the sphere still covers the screen after the
        // device is rotated.
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final int screenWidth = displayMetrics.widthPixels;
        final int screenHeight = displayMetrics.heightPixels;

        ViewGroup.LayoutParams videoPlayerParams = videoPlayer.getLayoutParams();
        videoPlayerParams.width = Math.max(screenWidth, screenHeight);
        videoPlayerParams.height = Math.max(screenWidth, screenHeight);
        videoPlayer.setLayoutParams(videoPlayerParams);

        // If the read permission is already granted, the player listeners are attached here;
        // otherwise that waits for onRequestPermissionsResult.
        requestExternalStoragePermission();

        // Missing keys fall back to the Bundle defaults: a null path, type 0 (which equals
        // MEDIA_VIDEO), false, 0 and, for isPaused only, true.
        Bundle bundle = getIntent().getBundleExtra("bundle_video");
        if (null != bundle) {
            mSourceFilePath = bundle.getString("path");
            mType = bundle.getInt("type");
            mBackFBPlayer = bundle.getBoolean("mBackFBPlayer");
            mProgressTime = bundle.getInt("progressTime");
            isPaused = bundle.getBoolean("isPaused", true);
        }

        // Runs before any media loads, so a video bundle gets the seek listener and the time
        // labels, and a photo bundle hides them.
        showControlsForType();

        // With no path, the gallery picker opens and loading happens later in onActivityResult
        // under SELECT_VIDEO_REQUEST.
        if (mSourceFilePath == null) {
            showVideoPicker();
        } else {
            Log.v(TAG, "onCreate mSourceFilePath:" + mSourceFilePath);
            Log.v(TAG, "onCreate  mBackFBPlayer:" + mBackFBPlayer);
            Log.v(TAG, "onCreate mProgressTime:" + mProgressTime);
            Log.v(TAG, "onCreate isPaused:" + isPaused);

            // Load the media after 200 milliseconds.
            mainHandler.postDelayed(() -> {
                // A missing file leaves the player empty without any message, and an exception
                // from the player is only logged.
                File sourceFile = new File(mSourceFilePath);
                if (sourceFile.exists()) {
                    Log.i(TAG, "media file exists" + mSourceFilePath);
                    try {
                        videoPlayer.setMediaURIPath(mSourceFilePath, mType);
                        videoPlayer.playWhenReady();
                    } catch (Exception e) {
                        Log.v(TAG, "player SELECT_VIDEO_REQUEST Exception:" + e.toString());
                    }
                }
            }, 200);

            // Runs right away, before the delayed load, so the screen opens paused with the
            // controls shown without animation.
            videoPlayer.pause();
            setUiControlsVisible(true, false);

            // Prepares the flat VideoView or image from the same path, so FLAT mode can show it
            // later without loading again.
            initFlatViewer();
        }
    }

    /**
     * Only a video gets the seek listener, so a photo's seek bar never drives a seek. Video hides
     * the filter button and shows edit, while a photo hides edit and leaves the filter button as
     * the layout set it. This is called again after the picker changes mType.
     */
    private void showControlsForType() {
        if (mType == MEDIA_VIDEO) {
            seekBar.setOnSeekBarChangeListener(new SeekBarListener());
            filterButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }

        playPauseButton.setVisibility(mType == MEDIA_VIDEO ? View.VISIBLE : View.GONE);
        currentTimeTextView.setVisibility(mType == MEDIA_VIDEO ? View.VISIBLE : View.GONE);
        durationTextView.setVisibility(mType == MEDIA_VIDEO ? View.VISIBLE : View.GONE);
        seekBar.setVisibility(mType == MEDIA_VIDEO ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
        // Keeps the screen awake while the player is in the foreground; onPause clears the same
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause");
        // The paused state is recorded before the UI refresh, so updateUiWithPlayerStatus draws
        // the play icon.
        isPaused = true;
        videoPlayer.pause();
        setUiControlsVisible(true, false);
        updateUiWithPlayerStatus();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy");
        // Drops the pending delayed load and any queued updater run before release, so none of
        // them reaches a released player.
        mainHandler.removeCallbacksAndMessages(null);
        videoPlayer.release();
        if (loadingIndicator != null) {
            loadingIndicator.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Does anything only when appPreferences.shouldHideFacebookDialogAfterRecord() returns true,
     * and ticking don't-show-again sets that preference to false, so later calls return at once.
     * On confirm, it logs in with publish permissions first when they are missing and uploads only
     * after a login that succeeds. Either route ends in the same success or error toast.
     */
    private void showFacebookSharingDialog(File mediaFile) {
        if (!appPreferences.shouldHideFacebookDialogAfterRecord()) {
            return;
        }

        CustomSharingDialogUtil.createDialog(SphericalPlayerActivity.this,
                mediaFile,
                true,
                CustomSharingDialogUtil.DialogStyle.FACEBOOK,
                ((didCancel, message, dontShowAgainChecked) -> {
                    if (dontShowAgainChecked) {
                        SegmentEventTracker.track(SphericalPlayerActivity.this, "Don't show Facebook sharing popup selected");
                        appPreferences.setHideFacebookDialogAfterRecord(false);
                    }

                    if (!didCancel) {
                        SegmentEventTracker.track(SphericalPlayerActivity.this, "Share to Facebook after adding filter");

                        FacebookUploadUtils.UploadCompletion uploadCompletion = ((success, error) -> {
                            if (!success || error != null) {
                                Toast.makeText(SphericalPlayerActivity.this,
                                        R.string.custom_sharing_dialog_shared_error,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SphericalPlayerActivity.this,
                                        R.string.custom_sharing_dialog_shared_success,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });

                        if (!facebookAccountUtils.hasPublishPermissions()) {
                            facebookAccountUtils.login(SphericalPlayerActivity.this, true, ((isSuccess, error) -> {
                                if (!isSuccess || error != null) {
                                    Toast.makeText(SphericalPlayerActivity.this, R.string.login_activity_auth_failed, Toast.LENGTH_SHORT).show();
                                } else {
                                    // A successful login from here also sets the skip-login
                                    // preference to false before the upload starts.
                                    appPreferences.setSkipLoginScreen(false);
                                    facebookUploadUtils.uploadMediaFileToFacebook(SphericalPlayerActivity.this,
                                            mediaFile,
                                            message,
                                            uploadCompletion);
                                }
                            }));

                        } else {
                            facebookUploadUtils.uploadMediaFileToFacebook(SphericalPlayerActivity.this,
                                    mediaFile,
                                    message,
                                    uploadCompletion);
                        }
                    }
                })).show();
    }

    /**
     * Only the first grant result is checked, because only one permission is asked for. If it is
     * denied, the frame, tap and angle listeners are never attached, so the seek bar, tap toggling
     * and the indicator rotation get no updates from the player.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initVideoPlayer();
            } else {
                Toast.makeText(this, "Access not granted for reading play_video file :(", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        // Every result goes to the three account and upload helpers first, whatever its code or
        // result, so their own login and upload flows finish. This activity's own cases run only
        // on RESULT_OK.
        youTubeAccountUtils.onActivityResult(requestCode, resultCode, returnedIntent);
        facebookAccountUtils.onActivityResult(requestCode, resultCode, returnedIntent);
        facebookUploadUtils.onActivityResult(requestCode, resultCode, returnedIntent);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_VIDEO_REQUEST: {
                    Log.v(TAG, "player SELECT_VIDEO_REQUEST:");
                    Uri return_uri = returnedIntent.getData();
                    String filePath = FileUtils.getFilePathFromContentUri(return_uri, getContentResolver());
                    Log.v(TAG, "return_uri:" + return_uri);
                    Log.v(TAG, "filePath:" + filePath);
                    File sourceFile = new File(filePath);
                    if (sourceFile.exists()) {
                        // The video id and MediaStore URI worked out here are only logged; the
                        // player loads from filePath.
                        int videoId = FileUtils.getVideoIdFromFilePath(filePath, getContentResolver());
                        Log.v(TAG, "media file exists" + filePath);
                        Uri require_uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Integer.toString(videoId));
                        Log.v(TAG, "require_uri:" + require_uri);
                        // The picked video is held as one the player was opened with.
                        mSourceFilePath = filePath;
                        mType = MEDIA_VIDEO;
                        // Called again now that mType is MEDIA_VIDEO, so the seek listener is
                        // attached and the video controls show even if the activity opened as a
                        // photo or without a type.
                        showControlsForType();
                        initFlatViewer();
                        try {
                            videoPlayer.setMediaURIPath(filePath, MEDIA_VIDEO);
                            videoPlayer.playWhenReady();
                        } catch (Exception e) {
                            Log.e(TAG, "player SELECT_VIDEO_REQUEST Exception:" + e.toString());
                        }
                    } else {
                        Log.v(TAG, "cannot find media file with uri:" + return_uri);
                    }
                    break;
                }
                case EDIT_PHOTO_REQUEST: {
                    // An empty or missing path leaves the current media and type unchanged and
                    // offers no sharing dialog.
                    String editedFilePath = returnedIntent.getStringExtra("com.taldarel.lyfieview.ui.screens.filter.PhotoFilterActivity.ExtraResultFilePath");
                    Log.d(TAG, "Filtered photo file path: " + editedFilePath);
                    if (!TextUtils.isEmpty(editedFilePath)) {
                        mType = MEDIA_PHOTO;
                        mSourceFilePath = editedFilePath;
                        try {
                            videoPlayer.setMediaURIPath(mSourceFilePath, mType);
                            videoPlayer.playWhenReady();
                        } catch (Exception e) {
                            Log.e(TAG, "player SELECT_PHOTO_REQUEST Exception:" + e.toString());
                        }

                        // After each filtered photo, the Facebook dialog is offered, subject to
                        // the preference check inside showFacebookSharingDialog.
                        showFacebookSharingDialog(new File(editedFilePath));
                    }
                    break;
                }
            }
        }
        Log.v(TAG, "onActivityResult end");
        super.onActivityResult(requestCode, resultCode, returnedIntent);
    }

    /**
     * Saves position and duration in milliseconds along with the paused flag, for
     * onRestoreInstanceState.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt(STATE_PROGRESS_TIME, videoPlayer.getCurrentPosition());
        savedInstanceState.putInt(STATE_VIDEO_DURATION, videoPlayer.getDuration());
        savedInstanceState.putBoolean(STATE_IS_PAUSED, isPaused);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Restores the seek bar scale and thumb. For example, a saved duration of 90000 and position
     * of 30000 put the thumb a third of the way along. Playback is paused again only when it was
     * saved as paused; a playing state is not restarted here.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        int progressTime = savedInstanceState.getInt(STATE_PROGRESS_TIME);
        videoPlayer.seekTo(progressTime);

        int videoDuration = savedInstanceState.getInt(STATE_VIDEO_DURATION);
        seekBar.setMax(videoDuration);
        seekBar.setProgress(progressTime);

        isPaused = savedInstanceState.getBoolean(STATE_IS_PAUSED);
        if (isPaused) {
            videoPlayer.pause();
            setUiControlsVisible(true, false);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity first, then the player is paused and the
        // controls reset.
        super.onBackPressed();
        stopPlayer();
    }

    /**
     * Pauses before finishing, so the player is stopped before the activity goes away.
     */
    public void back(View v) {
        Log.i(TAG, "back:");
        stopPlayer();
        finish();
    }

    /**
     * Fades the mode picker in or out over 200 ms. When the fade ends, the current-mode button is
     * shown if the picker was hidden and hidden if it was shown, so after the fade only one of
     * them is visible.
     */
    private void showHideViewModes(boolean shouldShowed) {
        Transition fadeTransition = new Fade();
        fadeTransition.setDuration(200);
        fadeTransition.addListener(new Transition.TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(Transition transition) {
                super.onTransitionEnd(transition);
                mCurrentViewModeLayout.setVisibility(shouldShowed ? View.GONE : View.VISIBLE);
            }
        });

        TransitionManager.beginDelayedTransition(mLayoutViewModes, fadeTransition);
        mLayoutViewModes.setVisibility(shouldShowed ? View.VISIBLE : View.GONE);
    }

    /**
     * Each call starts from the spherical layout (flat viewer gone, player and icons visible), so
     * leaving FLAT puts the spherical view back. GLOBE also starts playback and marks it unpaused,
     * CARDBOARD hands off to another activity, and FLAT covers the player with the flat viewer.
     */
    private void updateViewMode(ViewMode viewMode) {
        // Default mode
        mFlatViewerLayout.setVisibility(View.GONE);
        videoPlayer.setVisibility(View.VISIBLE);
        mIconIndication.setVisibility(View.VISIBLE);
        mImageViewTouch.setVisibility(View.VISIBLE);
        mImageViewMotion.setVisibility(View.VISIBLE);

        switch (viewMode) {
            case SPHERICAL: {
                mImgCurrentViewMode.setImageResource(R.drawable.ic_white_360);
                videoPlayer.updateViewMode(SphericalMediaPlayer.ViewMode.SPHERICAL);
                break;
            }
            case GLOBE: {
                mImgCurrentViewMode.setImageResource(R.drawable.ic_white_fisheye);
                videoPlayer.updateViewMode(SphericalMediaPlayer.ViewMode.GLOBE);
                videoPlayer.play();
                isPaused = false;
                updateUiWithPlayerStatus();
                break;
            }
            case LITTLE_PLANET: {
                mImgCurrentViewMode.setImageResource(R.drawable.ic_white_littileplanet);
                videoPlayer.updateViewMode(SphericalMediaPlayer.ViewMode.LITTLE_PLANET);
                break;
            }
            case CARDBOARD: {
                mImgCurrentViewMode.setImageResource(R.drawable.ic_black_carboard);
                navigateToCardBoardView();
                break;
            }
            case FLAT: {
                mImgCurrentViewMode.setImageResource(R.drawable.ic_white_collapse);
                mFlatViewerLayout.setVisibility(View.VISIBLE);
                mIconIndication.setVisibility(View.INVISIBLE);
                videoPlayer.setVisibility(View.INVISIBLE);
                mImageViewTouch.setVisibility(View.INVISIBLE);
                mImageViewMotion.setVisibility(View.INVISIBLE);

                // A flat video always restarts from zero and starts the seek bar updater; a photo
                // shows the image loaded in initFlatViewer instead.
                if (mType == MEDIA_VIDEO) {
                    mImgFlatViewer.setVisibility(View.GONE);
                    mVideoFlat.setVisibility(View.VISIBLE);
                    mVideoFlat.seekTo(0);
                    mVideoFlat.start();
                    mainHandler.post(updateFlatViewVideoDuration);
                } else {
                    mImgFlatViewer.setVisibility(View.VISIBLE);
                    mVideoFlat.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Sets the flat viewer's source from mSourceFilePath: a VideoView URI for video, or a Glide
     * load into the ImageView for anything else. For video, a tap on the flat layout flips the
     * controls.
     */
    private void initFlatViewer() {
        // Play the video from its file path
        if (mType == MEDIA_VIDEO) {
            Uri uri = Uri.fromFile(new File(mSourceFilePath));
            mVideoFlat.setVideoURI(uri);
            mVideoFlat.isLayoutRequested();
            mVideoFlat.requestFocus();

            mFlatViewerLayout.setOnTouchListener((view, event) -> {
                // Only ACTION_DOWN toggles, so one tap flips the controls once. Returning false
                // leaves the event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isUiControlsVisible) {
                        setUiControlsVisible(false, true);
                    } else {
                        setUiControlsVisible(true, true);
                    }
                }
                return false;
            });
        } else {
            Glide.with(this)
                    .load(mSourceFilePath)
                    .into(mImgFlatViewer);
        }
    }

    @OnClick(R.id.layout_touch)
    void onLayoutTouchClick() {
        // Draws the drag icon as active and the motion icon as inactive, the same pair
        // updateUiWithPlayerStatus draws while isTouch is true.
        isTouch = true;
        if (isTouch) {
            mImageViewTouch.setImageResource(R.drawable.ic_white_drag_mode);
            mImageViewMotion.setImageResource(R.drawable.ic_white_spherical_mode_normal);
        } else {
            mImageViewTouch.setImageResource(R.drawable.ic_white_drag_mode_normal);
            mImageViewMotion.setImageResource(R.drawable.ic_white_spherical_mode);
        }

        // Touch tracking
        videoPlayer.setViewerMode(1);
    }

    @OnClick(R.id.layout_motion)
    void onLayoutMotionClick() {
        // Stores motion mode so later UI refreshes keep the motion icon active.
        isTouch = false;
        if (isTouch) {
            mImageViewTouch.setImageResource(R.drawable.ic_white_drag_mode);
            mImageViewMotion.setImageResource(R.drawable.ic_white_spherical_mode_normal);
        } else {
            mImageViewTouch.setImageResource(R.drawable.ic_white_drag_mode_normal);
            mImageViewMotion.setImageResource(R.drawable.ic_white_spherical_mode);
        }

        // Motion tracking
        videoPlayer.setViewerMode(2);
    }

    @OnClick(R.id.play_pause_button)
    void onPlayPauseClick() {
        togglePause();
    }

    @OnClick(R.id.img_cardboard)
    void onLayoutCardboardClick() {
        // Closes the picker first; updateViewMode then sets the icon and leaves for the cardboard
        // activity, so viewMode is not changed here.
        showHideViewModes(false);
        updateViewMode(ViewMode.CARDBOARD);
    }

    /**
     * stopPlayer runs first, so the player is paused and the isPaused written into the video
     * bundle is always true. Both branches clear the task above the target and finish this
     * activity. The video bundle carries the path, the flag this class reads to seek on load, the
     * stereo display mode and the current position, while the photo bundle carries only the path.
     */
    void navigateToCardBoardView() {
        SegmentEventTracker.track(this, "Cardboard view button tapped");
        stopPlayer();
        if (mType == MEDIA_VIDEO) {
            Intent intent = new Intent(this, VideoCardboardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle_video = new Bundle();
            bundle_video.putString("path", mSourceFilePath);
            bundle_video.putBoolean("mBackFBPlayer", true);
            bundle_video.putInt("mRequireDisplayMode", VrVideoView.DisplayMode.FULLSCREEN_STEREO);
            int progressTime = videoPlayer.getCurrentPosition();
            bundle_video.putInt("progressTime", progressTime);
            bundle_video.putBoolean("isPaused", isPaused);
            intent.putExtra("bundle_video", bundle_video);
            startActivity(intent);
            finish();
        } else {
            Intent intent= new Intent(this, PhotoCardboardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("path", mSourceFilePath);
            intent.putExtra("bundle_photo", bundle);
            startActivity(intent);
            finish();
        }
    }

    @OnClick(R.id.img_current_view_mode)
    void onCurrentViewModeButtonClick() {
        Log.d(TAG, "onCurrentViewModeButtonClick");
        // The current-mode button disappears at once; the picker opens only if it was GONE, and
        // otherwise it fades out.
        mCurrentViewModeLayout.setVisibility(View.GONE);
        showHideViewModes(mLayoutViewModes.getVisibility() == View.GONE);
    }

    /**
     * Each mode button closes the picker and stores viewMode before updateViewMode, so togglePause
     * and the seek bar then target the right player.
     */
    @OnClick(R.id.img_little_planet)
    void onLittlePlanetButtonClick() {
        Log.d(TAG, "onLittlePlanetButtonClick");
        showHideViewModes(false);
        viewMode = ViewMode.LITTLE_PLANET;
        updateViewMode(viewMode);
    }

    @OnClick(R.id.img_globe)
    void onGlobeButtonClick() {
        Log.d(TAG, "onGlobeButtonClick");
        showHideViewModes(false);
        viewMode = ViewMode.GLOBE;
        updateViewMode(viewMode);
    }

    @OnClick(R.id.img_spherical)
    void onSphericalButtonClick() {
        Log.d(TAG, "onSphericalButtonClick");
        showHideViewModes(false);
        viewMode = ViewMode.SPHERICAL;
        updateViewMode(viewMode);
    }

    @OnClick(R.id.img_flat)
    void onFlatButtonClick() {
        Log.d(TAG, "onFlatButtonClick");
        showHideViewModes(false);
        viewMode = ViewMode.FLAT;
        updateViewMode(viewMode);
    }

    /**
     * Pauses first and then opens FullSharingDialog limited to videos or images by mType. Each
     * callback dismisses the dialog before it starts its own sharing path.
     */
    @OnClick(R.id.share_button)
    void onShareButtonClick() {
        SegmentEventTracker.track(this, "Share button tapped");
        stopPlayer();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FullSharingDialog dialog = new FullSharingDialog();
        dialog.setEventListener(new FullSharingDialog.EventListener() {
            @Override
            public void onFacebookClick() {
                dialog.dismiss();
                SegmentEventTracker.track(SphericalPlayerActivity.this, "Facebook share button tapped");
                shareToFacebook();
            }

            @Override
            public void onYouTubeClick() {
                dialog.dismiss();
                SegmentEventTracker.track(SphericalPlayerActivity.this, "Youtube share button tapped");
                shareToYouTube();
            }

            @Override
            public void onOtherAppClick(ResolveInfo info) {
                dialog.dismiss();
                SegmentEventTracker.track(SphericalPlayerActivity.this, "Share via other app button tapped");
                shareToThirdParty(info);
            }
        });
        dialog.setContentType(mType == MEDIA_VIDEO ? FullSharingDialog.ContentType.VIDEOS_ONLY
                                                   : FullSharingDialog.ContentType.IMAGES_ONLY);
        dialog.show(fragmentManager, "Full Sharing Dialog");
    }

    /**
     * Hands the current path to EditVideoActivity as an extra and does not wait for a result.
     */
    @OnClick(R.id.edit_button)
    void onEditButtonClick() {
        SegmentEventTracker.track(this, "Edit button tapped");
        stopPlayer();
        Intent i = new Intent(this, EditVideoActivity.class);
        i.putExtra("com.taldarel.lyfieview.ui.screens.EditVideoActivity.ExtraFilePath", mSourceFilePath);
        startActivity(i);
    }

    @OnClick(R.id.filter_button)
    void onFilterButtonClick() {
        SegmentEventTracker.track(this, "Tap the Filter bottom to go into filter screen");
        Intent i = new Intent(this, PhotoFilterActivity.class);
        i.putExtra("com.taldarel.lyfieview.ui.screens.filter.PhotoFilterActivity.ExtraFilePath", mSourceFilePath);
        // Started for a result, so the filtered photo path comes back under EDIT_PHOTO_REQUEST.
        startActivityForResult(i, EDIT_PHOTO_REQUEST);
    }

    @OnClick(R.id.delete_button)
    void onDeleteButtonClick() {
        SegmentEventTracker.track(this, "Delete button tapped");
        // Playback pauses before the confirmation dialog, which only deletes on Yes.
        stopPlayer();
        dialogDelete();
    }

    private void requestExternalStoragePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            initVideoPlayer();
        }
    }

    /**
     * Attaches the player's frame, tap and angle callbacks. Until this runs, the player has no
     * listeners to report progress, taps or view angle to.
     */
    private void initVideoPlayer() {
        // Configure the player.
        videoPlayer.setFrameListener(videoPlayerFrameListener);
        videoPlayer.setTapListener(videoPlayerTapListener);
        videoPlayer.setVisibility(View.VISIBLE);
        videoPlayer.setFOVAngleValueListener(angleValueListener);
    }

    /**
     * Refreshes both time labels in the MMSS format from the player's millisecond values, the play
     * or pause icon from isPaused, and the drag and motion icons from isTouch. The frame listener
     * calls it on every frame update.
     */
    private void updateUiWithPlayerStatus() {
        String currentTime = TimeFormatterUtils.durationStringFromMillis(videoPlayer.getCurrentPosition(), TimeFormatterUtils.Format.MMSS);
        String duration = TimeFormatterUtils.durationStringFromMillis(videoPlayer.getDuration(), TimeFormatterUtils.Format.MMSS);
        currentTimeTextView.setText(currentTime);
        durationTextView.setText(duration);

        playPauseButton.setImageResource(isPaused ? R.drawable.ic_white_video_play : R.drawable.ic_white_video_pause);

        if (isTouch) {
            mImageViewTouch.setImageResource(R.drawable.ic_white_drag_mode);
            mImageViewMotion.setImageResource(R.drawable.ic_white_spherical_mode_normal);
        } else {
            mImageViewTouch.setImageResource(R.drawable.ic_white_drag_mode_normal);
            mImageViewMotion.setImageResource(R.drawable.ic_white_spherical_mode);
        }
    }

    /**
     * Yes deletes the file and asks the media scanner to rescan its path, so media listings drop
     * it. A failed delete shows a toast, and the activity finishes either way. No only closes the
     * dialog.
     */
    private void dialogDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.message_dialog_delete)
                .setCancelable(true)
                .setNegativeButton(R.string.dialogs_button_no, (dialog, id) -> dialog.dismiss())
                .setPositiveButton(R.string.dialogs_button_yes, (dialog, id) -> {
                    dialog.dismiss();
                    File file = new File(mSourceFilePath);
                    boolean deleted = file.delete();
                    getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(mSourceFilePath))));
                    if (!deleted) {
                        Toast.makeText(this, R.string.message_file_is_unable_to_delete, Toast.LENGTH_SHORT).show();
                    }
                    finish();
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Acts on whichever view viewMode selects. Playing hides the controls with animation, and
     * pausing shows them at once; isPaused flips only after that, and the icon refresh comes last.
     * For example, paused in FLAT: mVideoFlat starts, the updater is posted, the controls slide
     * away and isPaused becomes false.
     */
    private void togglePause() {
        if (isPaused) {
            if (viewMode == ViewMode.FLAT) {
                mVideoFlat.start();
                mainHandler.post(updateFlatViewVideoDuration);
            } else {
                videoPlayer.play();
            }

            setUiControlsVisible(false, true);
        } else {
            if (viewMode == ViewMode.FLAT) {
                mVideoFlat.pause();
            } else {
                videoPlayer.pause();
            }

            setUiControlsVisible(true, false);
        }
        isPaused = !isPaused;
        updateUiWithPlayerStatus();
    }

    /**
     * Pauses the spherical player only if it is playing, then sets the paused state, shows the
     * controls without animation and refreshes the labels. Calling it again gives the same state.
     */
    private void stopPlayer() {
        if(!isPaused){
            videoPlayer.pause();
        }
        isPaused = true;
        setUiControlsVisible(true, false);
        updateUiWithPlayerStatus();
    }

    /**
     * Four branches are keyed on shouldShow, animated and isUiControlsVisible, and a request for
     * the state already shown matches none of them. Running animations are cleared first, so a new
     * show or hide replaces a fade or slide still in progress.
     */
    private void setUiControlsVisible(boolean shouldShow, boolean animated) {
        playPauseButton.clearAnimation();
        bottomBar.clearAnimation();
        if (shouldShow && animated && !isUiControlsVisible) {
            if (mType == MEDIA_VIDEO) {
                playPauseButton.setVisibility(View.VISIBLE);
                mIconIndication.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                mLinearLayoutTouch.setVisibility(View.VISIBLE);
                mLinearLayoutMotion.setVisibility(View.VISIBLE);
                currentTimeTextView.setVisibility((View.VISIBLE));
                durationTextView.setVisibility(View.VISIBLE);

                Animation fader = new AlphaAnimation(0f, 1f);
                fader.setInterpolator(new AccelerateInterpolator());
                fader.setDuration(200);
                playPauseButton.startAnimation(fader);
            }
            mIconIndication.setVisibility(View.VISIBLE);
            mLinearLayoutTouch.setVisibility(View.VISIBLE);
            mLinearLayoutMotion.setVisibility(View.VISIBLE);

            // The slide starts from a bottom margin of minus the bar height. For example, a height
            // of 120 gives -120 at the start, -60 halfway and 0 at the end.
            final int currentBottomMargin = (-1) * bottomBar.getHeight();
            Animation bottomMarginAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomControls.getLayoutParams();
                    layoutParams.bottomMargin = (int) (currentBottomMargin - (currentBottomMargin * interpolatedTime));
                    bottomControls.setLayoutParams(layoutParams);
                }
            };
            bottomMarginAnimation.setDuration(200);

            bottomControls.startAnimation(bottomMarginAnimation);
            isUiControlsVisible = true;

        } else if (shouldShow && !isUiControlsVisible) {
            // Shows again what the animated hide took away, as the animated show does.
            playPauseButton.setVisibility(mType == MEDIA_VIDEO ? View.VISIBLE : View.GONE);
            seekBar.setVisibility(mType == MEDIA_VIDEO ? View.VISIBLE : View.GONE);
            currentTimeTextView.setVisibility(mType == MEDIA_VIDEO ? View.VISIBLE : View.GONE);
            durationTextView.setVisibility(mType == MEDIA_VIDEO ? View.VISIBLE : View.GONE);
            mIconIndication.setVisibility(View.VISIBLE);
            mLinearLayoutTouch.setVisibility(View.VISIBLE);
            mLinearLayoutMotion.setVisibility(View.VISIBLE);

            // Without animation, the bottom controls jump straight back to a zero margin.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomControls.getLayoutParams();
            layoutParams.bottomMargin = 0;
            bottomControls.setLayoutParams(layoutParams);
            isUiControlsVisible = true;

        } else if (!shouldShow && animated && isUiControlsVisible) {
            if (mType == MEDIA_VIDEO) {
                mIconIndication.setVisibility(View.GONE);
                seekBar.setVisibility(View.GONE);
                mLinearLayoutTouch.setVisibility(View.GONE);
                mLinearLayoutMotion.setVisibility(View.GONE);
                currentTimeTextView.setVisibility((View.GONE));
                durationTextView.setVisibility(View.GONE);

                Animation fader = new AlphaAnimation(1f, 0f);
                fader.setInterpolator(new AccelerateInterpolator());
                fader.setDuration(200);
                // The play button is set GONE only when its fade ends, so it fades out instead of
                // vanishing at once.
                fader.setAnimationListener(new AnimationCompletionListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        playPauseButton.setVisibility(View.GONE);
                    }
                });
                playPauseButton.startAnimation(fader);
            }
            mIconIndication.setVisibility(View.GONE);
            mLinearLayoutTouch.setVisibility(View.GONE);
            mLinearLayoutMotion.setVisibility(View.GONE);

            // The hide slide runs the other way. For a bar 120 pixels tall, the margin goes 0,
            // -60, -120, pushing the controls below the screen edge.
            final int newBottomMargin = (-1) * bottomBar.getHeight();
            Animation bottomMarginAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomControls.getLayoutParams();
                    layoutParams.bottomMargin = (int) (newBottomMargin * interpolatedTime);
                    bottomControls.setLayoutParams(layoutParams);
                }
            };
            bottomMarginAnimation.setDuration(200);

            bottomControls.startAnimation(bottomMarginAnimation);
            isUiControlsVisible = false;

        } else if (!shouldShow && isUiControlsVisible) {
            // The instant hide only removes the play button and moves the bottom controls off
            // screen; the other views keep their current visibility.
            playPauseButton.setVisibility(View.GONE);

            int newBottomMargin = (-1) * bottomBar.getHeight();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomControls.getLayoutParams();
            layoutParams.bottomMargin = newBottomMargin;
            bottomControls.setLayoutParams(layoutParams);

            isUiControlsVisible = false;
        }
    }

    private void showVideoPicker() {
        // Asks for a video from the device gallery; the chosen item comes back under
        // SELECT_VIDEO_REQUEST.
        Intent intent_require = new Intent(Intent.ACTION_PICK, null).setType("video/*");
        intent_require.putExtra(EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent_require, SELECT_VIDEO_REQUEST);
    }

    /**
     * Opens the Facebook sharing dialog for the current file with false as its third argument,
     * with no preference gate and no don't-show-again handling. On confirm, the login-then-upload
     * flow and the toasts are the same as in showFacebookSharingDialog.
     */
    private void shareToFacebook() {
        // Open a custom sharing dialog
        final File file = new File(mSourceFilePath);
        CustomSharingDialogUtil.createDialog(SphericalPlayerActivity.this,
                file,
                false,
                CustomSharingDialogUtil.DialogStyle.FACEBOOK,
                ((didCancel, message, dontShowAgainChecked) -> {
                    if (!didCancel) {
                        FacebookUploadUtils.UploadCompletion uploadCompletion =  ((success, error) -> {
                            if (!success || error != null) {
                                Toast.makeText(SphericalPlayerActivity.this,
                                        R.string.custom_sharing_dialog_shared_error,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SphericalPlayerActivity.this,
                                        R.string.custom_sharing_dialog_shared_success,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });

                        if (!facebookAccountUtils.hasPublishPermissions()) {
                            facebookAccountUtils.login(SphericalPlayerActivity.this, true, ((isSuccess, error) -> {
                                if (!isSuccess || error != null) {
                                    Toast.makeText(SphericalPlayerActivity.this, R.string.login_activity_auth_failed, Toast.LENGTH_SHORT).show();
                                } else {
                                    appPreferences.setSkipLoginScreen(false);
                                    facebookUploadUtils.uploadMediaFileToFacebook(SphericalPlayerActivity.this,
                                            file,
                                            message,
                                            uploadCompletion);
                                }
                            }));

                        } else {
                            facebookUploadUtils.uploadMediaFileToFacebook(SphericalPlayerActivity.this,
                                    file,
                                    message,
                                    uploadCompletion);
                        }
                    }
                })).show();
    }

    private void shareToYouTube() {
        // A null stored account opens the account chooser. A chosen name is stored and this method
        // runs again, now taking the upload branch; an error shows a toast, and a null name with
        // no error ends the flow.
        String youTubeAccountName = appPreferences.getYouTubeAccountName();
        if (youTubeAccountName == null) {
            youTubeAccountUtils.chooseAccount(SphericalPlayerActivity.this, (accountName, error) -> {
                if (error != null) {
                    Toast.makeText(SphericalPlayerActivity.this, error, Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(TAG, "YouTube Account chosen: " + accountName);
                    appPreferences.setYouTubeAccountName(accountName);
                    if (accountName != null) {
                        shareToYouTube();
                    }
                }
            });
        } else {
            // The upload intent gets a MediaStore video content URI built from the file's id, with
            // read permission granted to the YouTube app. If that intent cannot be resolved, a
            // toast asks for the app instead.
            int videoId = FileUtils.getVideoIdFromFilePath(mSourceFilePath, getContentResolver());
            Uri require_uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Integer.toString(videoId));

            if (YouTubeIntents.canResolveUploadIntent(SphericalPlayerActivity.this)) {
                Intent intent = YouTubeIntents.createUploadIntent(SphericalPlayerActivity.this, require_uri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } else {
                Toast.makeText(this, R.string.notification_install_youtube_app, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void shareToThirdParty(ResolveInfo info) {
        // uriFromFile already dismissed any dialog and showed the failure toast when it returns
        // null, so this only stops.
        String fileExtension = FileUtils.getFileExtension(mSourceFilePath);
        Uri require_uri = uriFromFile(mSourceFilePath, fileExtension);
        if (require_uri == null) {
            return;
        }

        // Sharing to another app runs in three steps: upload the file, wrap the download URL in a
        // short link, then send that link as plain text only to the chosen app's package. A
        // failure at any step dismisses the progress dialog and shows the same toast.
        final UploadTask uploadTask = uploadToFirebase(require_uri, fileExtension, (url, itemId, error) -> {
            if (url == null || error != null) {
                if (loadingIndicator != null) {
                    loadingIndicator.dismiss();
                }
                Toast.makeText(this, R.string.full_sharing_dialog_upload_failed, Toast.LENGTH_SHORT).show();
                return;
            }

            createBranchLink(itemId, url, (linkUrl, linkItemId, linkError) -> {
                if (loadingIndicator != null) {
                    loadingIndicator.dismiss();
                }

                if (linkUrl != null && linkError == null) {
                    Intent targetedShare = new Intent(Intent.ACTION_SEND);
                    targetedShare.setType("text/plain");
                    targetedShare.putExtra(Intent.EXTRA_TEXT,linkUrl);
                    targetedShare.setPackage(info.activityInfo.packageName);
                    startActivity(targetedShare);
                } else {
                    Toast.makeText(this, R.string.full_sharing_dialog_upload_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }, fractionFinished -> {
            if (loadingIndicator != null) {
                loadingIndicator.setProgress((int) (100 * fractionFinished));
            }

            Log.d(TAG, "Finished upload: " + String.format("%.2f", (100 * fractionFinished)) + "%");
        });

        // The progress dialog is built after the upload has started, which is why the upload
        // callbacks check loadingIndicator for null before using it.
        if (!isFinishing()) {
            loadingIndicator = new ProgressDialog(this);
            loadingIndicator.setTitle(getResources().getString(R.string.dialogs_title_in_progress));
            loadingIndicator.setMessage(getResources().getString(R.string.dialogs_message_uploading));
            loadingIndicator.setIndeterminate(false);
            loadingIndicator.setMax(100);
            loadingIndicator.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            loadingIndicator.setProgress(0);
            // Back and outside taps cannot close it; the Cancel button cancels uploadTask.
            loadingIndicator.setCancelable(false);
            final String cancelTitle = getResources().getString(R.string.dialogs_button_cancel);
            loadingIndicator.setButton(DialogInterface.BUTTON_NEGATIVE, cancelTitle, (dialogInterface, i) -> uploadTask.cancel());
            loadingIndicator.show();
        }
    }

    @Nullable
    private Uri uriFromFile(String file, String fileExtension) {
        final boolean isVideo = fileExtension.contains("mp4");

        Uri require_uri;
        if (isVideo) {
            int videoId = FileUtils.getVideoIdFromFilePath(file, getContentResolver());
            require_uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Integer.toString(videoId));
        } else {
            require_uri = FileUtils.getImageUri(file, getContentResolver());
        }

        // When no MediaStore URI is found, this dismisses any open progress dialog and shows the
        // failure toast here. It returns null, and the caller then stops before uploading
        // anything.
        if (require_uri == null) {
            if (loadingIndicator != null) {
                loadingIndicator.dismiss();
            }

            Toast.makeText(this, R.string.full_sharing_dialog_upload_failed, Toast.LENGTH_SHORT).show();
            return null;
        }

        return require_uri;
    }

    /**
     * Uploads to a "shares" folder in the bucket named by the string resource, under a random UUID
     * plus the extension. Each share therefore gets a new file, even for the same media. The
     * completion gets the download URL and the new file name on success, or two nulls and the
     * error message on failure.
     */
    private UploadTask uploadToFirebase(@NonNull Uri uri,
                                        @NonNull String fileExtension,
                                        @NonNull UploadCompletion completion,
                                        ProgressListener progressListener) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        final String firebaseStorageBuckett = getResources().getString(R.string.firebase_storage_bucket);
        StorageReference sharesRef = storage.getReferenceFromUrl(firebaseStorageBuckett).child("shares");

        final UUID uuid = UUID.randomUUID();
        final String newFileName = uuid.toString() + "." + fileExtension;
        StorageReference fileRef = sharesRef.child(newFileName);

        final UploadTask uploadTask = fileRef.putFile(uri);

        uploadTask.addOnFailureListener(exception -> {
            Log.e(TAG, "Exception uploading file: " + exception.getLocalizedMessage());
            completion.run(null, null, exception.getLocalizedMessage());
        }).addOnSuccessListener(taskSnapshot -> {
            Uri downloadUrl = taskSnapshot.getDownloadUrl();
            Log.d(TAG, "Uploading file successful");
            completion.run(downloadUrl.toString(), newFileName, null);
        }).addOnProgressListener(this, taskSnapshot -> {
            float fractionFinished = ((float) taskSnapshot.getBytesTransferred()) / (taskSnapshot.getTotalByteCount());
            progressListener.run(fractionFinished);
        });

        return uploadTask;
    }

    /**
     * Makes a privately indexed short link for the uploaded item, on the "3rd party" channel with
     * the "sharing" feature. itemId is stored under the share-id metadata key that SplashActivity
     * defines. The completion gets the link and itemId, or two nulls and an error message that is
     * itself null when no error object came back.
     */
    private void createBranchLink(String itemId, String url, UploadCompletion completion) {
        final BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier("share/ " + itemId)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE)
                .addContentMetadata(SplashActivity.DEEPLINK_KEY_SHARE_ID, itemId);

        LinkProperties linkProperties = new LinkProperties()
                .setChannel("3rd party")
                .setFeature("sharing");

        branchUniversalObject.generateShortUrl(this, linkProperties, (branchUrl, error) -> {
            if (branchUrl == null || error != null) {
                completion.run(null, null, error != null ? error.getMessage() : null);
                return;
            }

            completion.run(branchUrl, itemId, null);
        });
    }

    /**
     * Supplies empty start and repeat callbacks, so a subclass only has to implement
     * onAnimationEnd.
     */
    private abstract class AnimationCompletionListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Created with the activity on the main thread, so its messages run on the UI thread.
     * MSG_LOADED scales the seek bar to the duration and, after a return from cardboard, seeks to
     * the saved position and pauses again if that state was paused.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SphericalMediaPlayer.MSG_LOADED:
                    int nMax = videoPlayer.getDuration();
                    seekBar.setMax(nMax);
                    Log.i(TAG, "MSG_ONLOADSUCCESS duration:" + nMax);
                    updateUiWithPlayerStatus();

                    if (mBackFBPlayer) {
                        Log.i(TAG, "Sucessfully loaded video and back from cardborad view");
                        videoPlayer.seekTo(mProgressTime);
                        if (isPaused) {
                            videoPlayer.pause();
                            setUiControlsVisible(true, false);
                        }
                    }
                    break;
                case SphericalMediaPlayer.MSG_ERROR:
                    Log.i(TAG, "MSG_ONLOADERROR");
                    break;
                case SphericalMediaPlayer.MSG_COMPLETED:
                    Log.i(TAG, "MSG_ONCOMPLETION");
                    // On completion, the video rewinds to zero and togglePause runs; from the
                    // playing state this pauses and shows the controls, leaving the video ready to
                    // play again.
                    videoPlayer.seekTo(0);
                    seekBar.setProgress(0);
                    togglePause();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The player's position in milliseconds goes straight onto the seek bar, whose max MSG_LOADED
     * set to the duration.
     */
    final SphericalMediaPlayer.FrameListener videoPlayerFrameListener = new SphericalMediaPlayer.FrameListener() {
        @Override
        public void onFrameUpdate(int progressMs) {
            updateUiWithPlayerStatus();
            seekBar.setProgress(progressMs);
        }
    };

    /**
     * A tap on the spherical view flips the controls with animation and always closes the mode
     * picker.
     */
    final SphericalMediaPlayer.TapListener videoPlayerTapListener = () -> {
            if (isUiControlsVisible) {
                setUiControlsVisible(false, true);
            } else {
                setUiControlsVisible(true, true);
            }

            showHideViewModes(false);
    };

    /**
     * Only x is used; it is posted to the UI thread and becomes the indicator's rotation in
     * degrees, so the icon turns with the horizontal view angle.
     */
    final SphericalMediaPlayer.FOVAngleValueListener angleValueListener = (x, y) -> {
        runOnUiThread(() -> mIconIndication.setRotation(x));
    };

    /**
     * Seeks only for user drags; the frame listener's setProgress calls report fromUser false, so
     * they never feed back into a seek. Progress is in milliseconds because max is the duration.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                if (viewMode == ViewMode.FLAT) {
                    mVideoFlat.seekTo(progress);
                } else {
                    videoPlayer.seekTo(progress);
                }
                updateUiWithPlayerStatus();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Stores each account name the YouTube helper reports, so a later shareToYouTube skips the
     * chooser.
     */
    final YouTubeAccountUtils.EventListener youTubeUtilsEventListener = accountName -> {
        Log.d(TAG, "YouTube Account chosen: " + accountName);
        appPreferences.setYouTubeAccountName(accountName);
    };

    /**
     * Shared by the upload and link steps. A null url with an error string means failure, and the
     * error may itself be null when the link step fails without an error object.
     */
    interface UploadCompletion {
        void run(String url, String itemId, String error);
    }

    /**
     * Receives the upload's completed fraction, from 0 to 1.
     */
    interface ProgressListener {
        void run(float fractionFinished);
    }
}
