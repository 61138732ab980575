/*
 * Shows a still image whose file path arrives in the "path" extra, decoding it into a full-size
 * Bitmap for the ButterKnife-bound ImageView. Tapping the full-screen area hands the same path to
 * SphericalPlayerActivity, tagged as type 1, and closes this screen.
 */
package com.taldarel.lyfieview.ui.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.legacy.usbcamera.SphericalPlayerActivity;

public class FlatImageViewer extends AppCompatActivity {
    /**
     * Also reused as the key inside the bundle given to SphericalPlayerActivity.
     */
    public static final String BUNDLE_KEY_IMAGE_PATH = "path";

    @BindView(R.id.image)
    ImageView imageView;

    private String path;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flat_image_viewer);

        ButterKnife.bind(this);

        path = getIntent().getStringExtra(BUNDLE_KEY_IMAGE_PATH);
        // Without a path the ImageView stays empty; a file that cannot be decoded gives a null
        // bitmap, which also leaves the view without an image.
        if (path != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Takes a View so it can act as a click handler; it only closes the screen.
     */
    public void back(View v) {
        finish();
    }

    @OnClick(R.id.layout_full_screen)
    void onFullscreenClick() {
        Intent intent = new Intent(this, SphericalPlayerActivity.class);
        // CLEAR_TOP reuses an existing SphericalPlayerActivity in the task and closes the
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle b = new Bundle();
        b.putString(BUNDLE_KEY_IMAGE_PATH, path);
        // Type 1 marks an image; FlatVideoViewer sends 0 for a video.
        b.putInt("type", 1);
        intent.putExtra("bundle_video", b);
        startActivity(intent);

        finish();
    }
}
