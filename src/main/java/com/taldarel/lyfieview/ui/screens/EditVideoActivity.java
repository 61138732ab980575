/*
 * Lets the user pick a start and end point within a local video and saves that span as a new MP4
 * file. The file path arrives as an intent extra. Once the screen resumes, the video's duration is
 * read in the background; that duration turns the range bar's percentage thumbs into millisecond
 * positions in mStartPosition and mEndPosition. The top seek bar is moved and resized to cover the
 * span between the thumbs, and dragging it seeks the VideoView inside that span. Saving runs an
 * FFmpeg stream copy of the span, adds 360 metadata to the output and then closes the screen.
 */
package com.taldarel.lyfieview.ui.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.legacy.encoder.MediaMuxerWrapper;
import com.taldarel.lyfieview.legacy.trimmer.TrimVideoResponseHandler;
import com.taldarel.lyfieview.legacy.trimmer.interfaces.OnRangeSeekBarListener;
import com.taldarel.lyfieview.legacy.trimmer.view.ProgressBarView;
import com.taldarel.lyfieview.legacy.trimmer.view.RangeSeekBarView;
import com.taldarel.lyfieview.legacy.trimmer.view.TimeLineView;
import com.taldarel.lyfieview.ui.OrientationManager;
import com.taldarel.lyfieview.util.TimeFormatterUtils.Format;
import com.esp.android.usb.camera.core.UVCCamera;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.io.IOException;

import static com.taldarel.lyfieview.util.TimeFormatterUtils.durationStringFromMillis;

public class EditVideoActivity extends AppCompatActivity implements OrientationManager.AutoRotation {
    public static final String TAG = EditVideoActivity.class.getSimpleName();

    /**
     * Intent extra key carrying the absolute path of the video to edit; without a non-empty value
     * no listeners or video are set up.
     */
    public static final String EXTRA_FILE_PATH = "com.taldarel.lyfieview.ui.screens.EditVideoActivity.ExtraFilePath";

    /**
     * Scrubber laid over the span between the two range thumbs; its progress is an offset in
     * milliseconds from mStartPosition.
     */
    private SeekBar mHolderTopView;
    private RangeSeekBarView mRangeSeekBarView;
    private ProgressBarView mVideoProgressIndicator;
    private TimeLineView mTimeLineView;
    private VideoView mVideoView;
    private ProgressBarView mBottomVideoProgressIndicator;
    private TextView mTxtStartTime;
    private TextView mTxtEndTime;

    private String mFilePath;
    private Uri mMediaUri;
    /**
     * Duration read from the file's metadata; it stays 0 until loadVideoInfo finishes, so thumb
     * moves before then give 0 ms positions.
     */
    private int mVideoDurationInMs;
    /**
     * Set to the duration minus 500 ms and used as the width of the initial centred selection.
     */
    private int mMaxDuration;

    private FFmpeg mFfmpeg;

    private ProgressDialog mProgressDialog;
    /**
     * Selection bounds in milliseconds from the start of the video, kept up to date by
     * onSeekThumbs and setSeekBarPosition and read by startTrim.
     */
    private int mStartPosition = 0;
    private int mEndPosition = 0;

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.d(TAG, "onProgressChanged: progress: " + progress + ", value: " + (mStartPosition + progress));
            // Progress counts from the selection start, so progress 1200 with a start of 3000
            // seeks to 3000 ms.
            mVideoView.seekTo(mStartPosition + progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private MediaPlayer.OnPreparedListener onVideoPrepareListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d(TAG, "onPrepared");
            // Places the player at the beginning without starting playback.
            mVideoView.seekTo(0);
        }
    };

    private OnRangeSeekBarListener onRangeSeekBarListener = new OnRangeSeekBarListener() {
        @Override
        public void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value) {

        }

        @Override
        public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
            Log.d(TAG, "onSeek - index: " + index + ", " + value);
            // Index 0 is the start thumb and index 1 is the end thumb; value is a percentage of
            // the timeline.
            onSeekThumbs(index, value);
        }

        @Override
        public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {

        }

        @Override
        public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
            Log.d(TAG, "onSeek - index: " + index + ", " + value);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_video);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_black_close);
        }

        mHolderTopView = findViewById(R.id.handlerTop);
        mVideoProgressIndicator = findViewById(R.id.top_time_video_view);
        mBottomVideoProgressIndicator = findViewById(R.id.bottom_time_video_view);
        mRangeSeekBarView = findViewById(R.id.timeLineBar);
        mTimeLineView = findViewById(R.id.timeLineView);
        mVideoView = findViewById(R.id.video_loader);
        mTxtStartTime = findViewById(R.id.txt_start_time);
        mTxtEndTime = findViewById(R.id.txt_end_time);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mFilePath = bundle.getString(EXTRA_FILE_PATH);
            Log.d(TAG, "File path: " + mFilePath);
            if (!TextUtils.isEmpty(mFilePath)) {
                mMediaUri = Uri.fromFile(new File(mFilePath));
                // The range bar notifies this activity and both progress indicators, so the
                // indicators follow the thumbs on their own.
                mRangeSeekBarView.addOnRangeSeekBarListener(onRangeSeekBarListener);
                mRangeSeekBarView.addOnRangeSeekBarListener(mVideoProgressIndicator);
                mRangeSeekBarView.addOnRangeSeekBarListener(mBottomVideoProgressIndicator);
                mHolderTopView.setOnSeekBarChangeListener(onSeekBarChangeListener);

                mTimeLineView.setVideo(mMediaUri);
                mVideoView.setVideoURI(mMediaUri);
                mVideoView.isLayoutRequested();
                mVideoView.setOnPreparedListener(onVideoPrepareListener);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the duration on every resume, which also resets the selection to its initial
        // centred span.
        loadVideoInfo(mMediaUri);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_video, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_save_video_edit:
                Log.d(TAG, "Menu save click");
                // Passes the current selection, which is only meaningful after loadVideoInfo has
                // set the duration.
                startTrim(mFilePath, mStartPosition, mEndPosition);
                break;

            default:
                break;
        }

        // Every item, including the handled ones, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the FFmpeg instance obtained in startTrim.
        mFfmpeg = null;
    }

    @Override
    public int desiredOrientation() {
        // Keeps this screen in portrait for OrientationManager's auto-rotation handling.
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Turns a thumb percentage into milliseconds: a 10000 ms video with value 25.5 gives (10000 ×
     * 25.5) / 100 = 2550 ms. The end label shows the selected length, not the end time. The
     * scrubber is then realigned between the thumbs.
     */
    private void onSeekThumbs(int index, float value) {
        switch (index) {
            case 0: {
                mStartPosition = (int) ((mVideoDurationInMs * value) / 100L);
                break;
            }

            case 1: {
                mEndPosition = (int) ((mVideoDurationInMs * value) / 100L);
                break;
            }

            default:
                break;
        }

        Log.d(TAG, "Start: " + mStartPosition + ", end: " + mEndPosition);
        mTxtStartTime.setText(durationStringFromMillis(mStartPosition, Format.HHMMSS));
        mTxtEndTime.setText(durationStringFromMillis(mEndPosition - mStartPosition, Format.HHMMSS));
        setProgressBarPosition(mStartPosition);
    }

    /**
     * Starts with a selection of mMaxDuration centred on the middle of the video. With 10000 ms
     * and a max of 9500, the start is 5000 − 4750 = 250 and the end is 5000 + 4750 = 9750. The
     * thumbs get integer percentages, 250 × 100 / 10000 = 2 and 97, truncated by the integer
     * division. Shorter videos select the whole file.
     */
    private void setSeekBarPosition() {
        if (mVideoDurationInMs >= mMaxDuration) {
            mStartPosition = mVideoDurationInMs / 2 - mMaxDuration / 2;
            mEndPosition = mVideoDurationInMs / 2 + mMaxDuration / 2;
            mRangeSeekBarView.setThumbValue(0, (mStartPosition * 100) / mVideoDurationInMs);
            mRangeSeekBarView.setThumbValue(1, (mEndPosition * 100) / mVideoDurationInMs);
            Log.d(TAG, "Start: " + mStartPosition + ", end: " + mEndPosition);
        } else {
            mStartPosition = 0;
            mEndPosition = mVideoDurationInMs;
        }

        mTxtEndTime.setText(durationStringFromMillis(mEndPosition - mStartPosition, Format.HHMMSS));
        setProgressBarPosition(mStartPosition);
        mVideoView.seekTo(mStartPosition);
        mRangeSeekBarView.initMaxWidth();
    }

    /**
     * Sets the scrubber's left margin to the start thumb's bitmap width plus its position, and its
     * right margin to the timeline width minus the end thumb's position. Half the scrubber thumb
     * width is taken off each, so the scrubber spans exactly the selected area. Its progress is
     * reset to 0 and its maximum to the selection length, which keeps onProgressChanged inside the
     * selection.
     */
    private void setProgressBarPosition(int position) {
        int marge = mRangeSeekBarView.getThumbs().get(0).getWidthBitmap();
        int widthSeek = mHolderTopView.getThumb().getMinimumWidth() / 2;
        int margeLeft = marge - widthSeek + (int) mRangeSeekBarView.getThumbs().get(0).getPos();
        int margeRight = mTimeLineView.getMeasuredWidth() - (int) mRangeSeekBarView.getThumbs().get(1).getPos() - widthSeek;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHolderTopView.getLayoutParams();
        lp.setMargins(margeLeft, 0, margeRight, 0);
        mHolderTopView.setLayoutParams(lp);

        mHolderTopView.setProgress(0);

        int videoTime = mEndPosition - mStartPosition;
        mHolderTopView.setMax(videoTime);
    }

    /**
     * Reads the duration off the main thread. Any RuntimeException, including a failed
     * setDataSource or a duration that does not parse as an integer, leaves the result null, and
     * the selection is then left unset.
     */
    private void loadVideoInfo(@NonNull final Uri videoUri) {
        new AsyncTask<Void, Void, VideoInfo>() {
            @Override
            protected VideoInfo doInBackground(Void... voids) {
                VideoInfo videoInfo = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                try {
                    retriever.setDataSource(EditVideoActivity.this, videoUri);
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    int duration = Integer.parseInt(time);

                    videoInfo = new VideoInfo(duration, null);
                } catch (final RuntimeException e) {
                    Log.e(TAG, "Can not set data source: " + e.getMessage());
                }

                try {
                    // Release is attempted whether or not reading the metadata failed.
                    retriever.release();
                } catch (IOException e) {
                    Log.e(TAG, "Can not release retriever: " + e.getMessage());
                }

                return videoInfo;
            }

            @Override
            protected void onPostExecute(@Nullable final VideoInfo videoInfo) {
                if (videoInfo != null) {
                    Log.d(TAG, "Loaded video info - duration time: " + videoInfo.duration);
                    // onPostExecute already runs on the main thread, so runOnUiThread executes
                    // this block at once.
                    runOnUiThread(() -> {
                        mVideoDurationInMs = videoInfo.duration;
                        mMaxDuration = mVideoDurationInMs - 500;
                        // This maximum is replaced right away by the selection length, set inside
                        // setSeekBarPosition.
                        mHolderTopView.setMax(mMaxDuration);
                        setSeekBarPosition();
                    });
                }
            }
        }.execute();
    }

    /**
     * Only trims when the selection differs from the full duration and is longer than one second;
     * an unchanged selection does nothing at all. The FFmpeg arguments overwrite any existing
     * output (-y), cut from -ss to -to as HH:MM:SS strings and copy the video and audio streams
     * without re-encoding.
     */
    private void startTrim(@NonNull final String inputPath, int startTimeInMs, int endTimeInMs) {
        int videoTime = mEndPosition - mStartPosition;
        Log.d(TAG, "Video Time: " + videoTime);
        if (videoTime == mVideoDurationInMs) {
            Log.d(TAG, "User doesn't change video time");
        } else if (videoTime <= 1000) {
            Log.d(TAG, "The video time is too small!!!");
            Toast.makeText(this, R.string.message_video_small_time_length, Toast.LENGTH_LONG).show();
        } else {
            showProgressDialog();

            String destPath = MediaMuxerWrapper.getCaptureFile(Environment.DIRECTORY_MOVIES, ".mp4").toString();
            final String startTime = durationStringFromMillis(startTimeInMs, Format.HHMMSS);
            final String endTime = durationStringFromMillis(endTimeInMs, Format.HHMMSS);
            Log.d(TAG, "Trimmed video length: " + endTime);
            final String[] cmd = {"-y", "-i", mFilePath, "-ss", startTime, "-to", endTime, "-c:v", "copy", "-c:a", "copy", destPath};

            // FFmpeg.getInstance returns a shared instance, so a command still running on it makes
            // execute throw FFmpegCommandAlreadyRunningException.
            mFfmpeg = FFmpeg.getInstance(getApplicationContext());
            try {
                mFfmpeg.execute(cmd, new TrimVideoResponseHandler(destPath) {
                    @Override
                    public void onSuccess(String message) {
                        Log.d(TAG, "onSuccess: " + message);
                        // Asks the media scanner to index the new file so it shows up in
                        // galleries.
                        getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(destPath))));
                        // Add 360 metadata to video file
                        UVCCamera camera = new UVCCamera();
                        // A result of -1 means writing the metadata failed; the trimmed file stays
                        // on disk, but the screen shows an error and stays open.
                        int result = camera.setFishTag(getOutputPath(), false);
                        if (result == -1) {
                            Log.d(TAG, "Failed when trying adding 360 metadata.");
                            hideProgressDialog();
                            Toast.makeText(EditVideoActivity.this, R.string.mess_trimming_video_error, Toast.LENGTH_LONG).show();
                        } else {
                            hideProgressDialog();
                            Toast.makeText(EditVideoActivity.this, R.string.mess_trimming_video_successful, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }

                    @Override
                    public void onProgress(String message) {
                        Log.d(TAG, "onProgress: " + message);
                    }

                    @Override
                    public void onFailure(String message) {
                        Log.d(TAG, "onFailure: " + message);
                        hideProgressDialog();
                        Toast.makeText(EditVideoActivity.this, R.string.mess_trimming_video_error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        Log.d(TAG, "onFinish: " + getOutputPath());
                    }
                });
            } catch (FFmpegCommandAlreadyRunningException e) {
                // The dialog shown earlier is dismissed here, because no handler callback will run
                // for a command that never started.
                e.printStackTrace();
                hideProgressDialog();
                Toast.makeText(this, R.string.mess_trimming_video_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void removeResultVideo(String destPath) {
        File file = new File(destPath);
        file.delete();
    }

    private String getDestinationPath() {
        final File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        return folder.getPath() + File.separator + "lyfieview" + File.separator;
    }

    /**
     * Result of the background metadata read; loadVideoInfo fills only the duration and passes
     * null for the thumbnails.
     */
    class VideoInfo {
        int duration;
        LongSparseArray<Bitmap> thumbnailList;

        public VideoInfo(int duration, LongSparseArray<Bitmap> thumbnailList) {
            this.duration = duration;
            this.thumbnailList = thumbnailList;
        }
    }

    /**
     * Creates the spinner dialog on first use and reuses it afterwards; calling this again while
     * the dialog is visible does nothing.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setTitle(R.string.dialogs_message_please_wait);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setIndeterminate(true);
        }

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void hideProgressDialog() {
        if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
