/*
 * Plays a local video whose path comes from the "path" extra in a ButterKnife-bound VideoView,
 * starting from the beginning as soon as it is prepared. Tapping the full-screen area passes the
 * path, tagged as type 0, to SphericalPlayerActivity inside a "bundle_video" bundle and closes
 * this screen.
 */
package com.taldarel.lyfieview.ui.screens;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.legacy.usbcamera.SphericalPlayerActivity;

import java.io.File;

public class FlatVideoViewer extends AppCompatActivity {
    public static final String BUNDLE_KEY_VIDEO_PATH = "path";
    @BindView(R.id.video)
    VideoView videoView;
    private String path;

    /**
     * Playback starts only here, after preparation; calling start earlier would have nothing ready
     * to play.
     */
    private MediaPlayer.OnPreparedListener onVideoPrepareListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            videoView.seekTo(0);
            videoView.start();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flat_video_viewer);
        ButterKnife.bind(this);

        path = getIntent().getStringExtra(BUNDLE_KEY_VIDEO_PATH);
        // With a null path nothing is loaded, and the prepared listener never fires.
        if (path != null) {
            Uri mediaUri = Uri.fromFile(new File(path));
            videoView.setVideoURI(mediaUri);
            videoView.isLayoutRequested();
            videoView.requestFocus();
            videoView.setOnPreparedListener(onVideoPrepareListener);
        }
    }

    /**
     * Click handler that only closes the screen.
     */
    public void back(View v) {
        finish();
    }

    @OnClick(R.id.layout_full_screen)
    void onFullscreenClick() {
        Intent intent = new Intent(this, SphericalPlayerActivity.class);
        // Brings back an existing SphericalPlayerActivity instead of stacking another one on top
        // of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle b = new Bundle();
        b.putString(BUNDLE_KEY_VIDEO_PATH, path);
        // Type 0 tells the player that the path is a video; the image viewer sends 1.
        b.putInt("type", 0);
        intent.putExtra("bundle_video", b);
        startActivity(intent);

        finish();
    }
}
