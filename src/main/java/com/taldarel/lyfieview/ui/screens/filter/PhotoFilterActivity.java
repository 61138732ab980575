/*
 * Lets the user pick a colour filter for one photo, view it as a spherical or flat image, and
 * return the saved filtered copy to the caller. onCreate decodes the photo from the path extra and
 * passes it through reloadPhoto to both the spherical player and the flat preview. It then builds
 * twelve filter samples, and clicks on them arrive at onClick. onClick keeps the current result in
 * mFilteredPhoto and caches each filtered bitmap by sample position in mPreviewPool. The share
 * button writes mFilteredPhoto as a JPEG and returns its path, while close and back ask for
 * confirmation only when isFiltered is set.
 */
package com.taldarel.lyfieview.ui.screens.filter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.legacy.encoder.MediaMuxerWrapper;
import com.taldarel.lyfieview.legacy.player.SphericalMediaPlayer;
import com.taldarel.lyfieview.ui.OrientationManager;
import com.taldarel.lyfieview.util.ImageUtils;
import com.taldarel.lyfieview.util.SegmentEventTracker;
import com.taldarel.lyfieview.util.ViewUtils;
import com.zomato.photofilters.SampleFilters;
import com.zomato.photofilters.imageprocessors.Filter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;

public class PhotoFilterActivity extends AppCompatActivity implements OrientationManager.AutoRotation, FilterSamplesAdapter.OnFilterSampleItemClickListener {
    private static final String TAG = PhotoFilterActivity.class.getSimpleName();

    /**
     * The caller puts the source photo path here; an empty or missing value leaves mOriginPhoto
     * null, so no preview and no samples appear.
     */
    public static final String EXTRA_FILE_PATH = "com.taldarel.lyfieview.ui.screens.filter.PhotoFilterActivity.ExtraFilePath";
    /**
     * Set on the RESULT_OK intent; its value is null when no filter was chosen or the JPEG could
     * not be written.
     */
    public static final String EXTRA_RESULT_FILE_PATH = "com.taldarel.lyfieview.ui.screens.filter.PhotoFilterActivity.ExtraResultFilePath";

    /**
     * True while the spherical player is shown; onLayoutPreviewModeClick flips it after swapping
     * the views.
     */
    private boolean isSphericalMode = true;
    private FilterSamplesAdapter mAdapter;
    /**
     * Set by choosing a sample with a non-null filter and cleared by a null one; it decides
     * whether leaving asks first.
     */
    private boolean isFiltered;

    private List<FilterSampleItem> mListSample;

    private Bitmap mOriginPhoto;
    private Bitmap mFilteredPhoto;
    /**
     * One slot per sample title, indexed by adapter position, holding the full-size filtered
     * bitmap so each filter runs at most once.
     */
    private Bitmap[] mPreviewPool;

    @BindView(R.id.spherical_video_player) SphericalMediaPlayer mediaPlayer;
    @BindView(R.id.lst_filter_samples) RecyclerView mLstSamples;
    @BindView(R.id.img_indication) ImageView mAngleIndicator;
    @BindView(R.id.touch_icon) ImageView mImageViewTouch;
    @BindView(R.id.motion_icon) ImageView mImageViewMotion;
    @BindView(R.id.img_preview_mode) ImageView mImgPreviewMode;
    @BindView(R.id.img_plat_preview) ImageView mImgPlatPreview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_filter);

        ButterKnife.bind(this);
        ViewUtils.setFullScreen(getWindow());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mLstSamples.setLayoutManager(layoutManager);

        String photoFilePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        Log.d(TAG, "Photo file path: " + photoFilePath);
        if (!TextUtils.isEmpty(photoFilePath)) {
            // decodeFile returns null for a file it cannot decode, and both reloadPhoto and
            // generateFilterSamples tolerate that null.
            mOriginPhoto = BitmapFactory.decodeFile(photoFilePath);
        }

        reloadPhoto(mOriginPhoto);

        mediaPlayer.setFOVAngleValueListener(angleValueListener);

        // Starts in the same state that onLayoutTouchClick sets: the drag icon is highlighted and
        // the viewer is in mode 1.
        mImageViewTouch.setImageResource(R.drawable.ic_white_drag_mode);
        mImageViewMotion.setImageResource(R.drawable.ic_white_spherical_mode_normal);
        mediaPlayer.setViewerMode(1);

        mListSample = new ArrayList<>();
        mAdapter = new FilterSamplesAdapter(this);
        mAdapter.setOnItemClickListener(this);

        generateFilterSamples();
    }

    @Override
    public int desiredOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void onBackPressed() {
        // onBackButtonTouch() finishes the activity itself, after asking when a filter is applied
        onBackButtonTouch();
    }

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }

    @OnClick({R.id.close_button,
            R.id.share_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close_button:
                onBackButtonTouch();
                break;
            case R.id.share_button:
                SegmentEventTracker.track(this, "Tap complete button");
                // Saves and finishes in one step; the result is RESULT_OK even when nothing was
                // saved.
                saveToFileAndClose();
                break;
        }
    }//onViewClicked

    @OnClick(R.id.layout_touch)
    void onLayoutTouchClick() {
        mImageViewTouch.setImageResource(R.drawable.ic_white_drag_mode);
        mImageViewMotion.setImageResource(R.drawable.ic_white_spherical_mode_normal);
        mediaPlayer.setViewerMode(1);
    }

    /**
     * Swaps which icon is highlighted and switches the player to viewer mode 2; onLayoutTouchClick
     * undoes both.
     */
    @OnClick(R.id.layout_motion)
    void onLayoutMotionClick() {
        mImageViewTouch.setImageResource(R.drawable.ic_white_drag_mode_normal);
        mImageViewMotion.setImageResource(R.drawable.ic_white_spherical_mode);
        mediaPlayer.setViewerMode(2);
    }

    @OnClick(R.id.layout_preview_mode)
    void onLayoutPreviewModeClick() {
        // Going from spherical to flat hides the player, its touch and motion toggles and the
        // angle indicator, and shows the flat ImageView; the else branch reverses exactly these.
        if (isSphericalMode) {
            mediaPlayer.setVisibility(View.GONE);
            mImgPlatPreview.setVisibility(View.VISIBLE);
            mImgPreviewMode.setImageResource(R.drawable.ic_white_360);

            mImageViewTouch.setVisibility(View.GONE);
            mImageViewMotion.setVisibility(View.GONE);

            mAngleIndicator.setVisibility(View.GONE);
        } else {
            mediaPlayer.setVisibility(View.VISIBLE);
            mImgPlatPreview.setVisibility(View.GONE);
            mImgPreviewMode.setImageResource(R.drawable.ic_white_collapse);

            mImageViewTouch.setVisibility(View.VISIBLE);
            mImageViewMotion.setVisibility(View.VISIBLE);

            mAngleIndicator.setVisibility(View.VISIBLE);
        }

        isSphericalMode = !isSphericalMode;
    }

    /**
     * Null bitmaps are ignored. The player receives an immutable ARGB_8888 copy, while the flat
     * preview shows the given bitmap itself.
     */
    private void reloadPhoto(Bitmap bitmap) {
        if (bitmap != null) {
            mediaPlayer.setTexture(bitmap.copy(Bitmap.Config.ARGB_8888, false), 1);

            mediaPlayer.playWhenReady();

            mImgPlatPreview.setImageBitmap(bitmap);
        }
    }

    private void onBackButtonTouch() {
        if (isFiltered) {
            // Only one listener is given: it logs the cancel event and finishes. The last listener
            // argument is null.
            ViewUtils.showPrompt(this, 0, R.string.photo_filter_cancel_message, R.string.dlg_cancel, R.string.dgl_discard, (dialog, which) -> {
                SegmentEventTracker.track(this, "Tap cancel button");
                finish();
            }, null);
        } else {
            finish();
        }
    }

    private void saveToFileAndClose() {
        // saveToFile returns null when no filter is applied or when writing fails, and that null
        // still goes into the result.
        String editedFilePath = saveToFile();

        Intent i = new Intent();
        i.putExtra(EXTRA_RESULT_FILE_PATH, editedFilePath);

        setResult(Activity.RESULT_OK, i);

        finish();
    }

    private void generateFilterSamples() {
        // Without a decoded photo there is nothing to filter, so no samples are built.
        if (mOriginPhoto == null) {
            return;
        }

        // Indices 0 to 11 are read below, so the array needs at least twelve titles or the
        // runnable throws ArrayIndexOutOfBoundsException; the pool is sized to the full array.
        final String[] sampleTitles = getResources().getStringArray(R.array.list_photo_filter_sample);
        mPreviewPool = new Bitmap[sampleTitles.length];

        // The Handler is bound to the thread running onCreate, so the runnable runs later on that
        // looper rather than inline.
        final Handler handler = new Handler();
        Runnable runnable = () -> {
            // One 400 by 200 thumbnail, scaled without filtering, is shared by all twelve sample
            // items.
            Bitmap thumbImage = Bitmap.createScaledBitmap(mOriginPhoto, 400, 200, false);

            // The first item is added without a setFilter call, unlike the eleven after it.
            mListSample.add(new FilterSampleItem(sampleTitles[0], thumbImage));

            FilterSampleItem item = new FilterSampleItem(sampleTitles[1], thumbImage);
            item.setFilter(LINEFilters.getWarmFilter());
            mListSample.add(item);

            item = new FilterSampleItem(sampleTitles[2], thumbImage);
            item.setFilter(LINEFilters.getDeliciousFilter());
            mListSample.add(item);

            item = new FilterSampleItem(sampleTitles[3], thumbImage);
            item.setFilter(LINEFilters.getHealthyFilter());
            mListSample.add(item);

            item = new FilterSampleItem(sampleTitles[4], thumbImage);
            item.setFilter(LINEFilters.getAquaFilter());
            mListSample.add(item);

            item = new FilterSampleItem(sampleTitles[5], thumbImage);
            item.setFilter(LINEFilters.getSakuraFilter());
            mListSample.add(item);

            item = new FilterSampleItem(sampleTitles[6], thumbImage);
            item.setFilter(LINEFilters.getMonoFilter());
            mListSample.add(item);

            item = new FilterSampleItem(sampleTitles[7], thumbImage);
            item.setFilter(SampleFilters.getStarLitFilter());
            mListSample.add(item);

            item = new FilterSampleItem(sampleTitles[8], thumbImage);
            item.setFilter(SampleFilters.getBlueMessFilter());
            mListSample.add(item);

            item = new FilterSampleItem(sampleTitles[9], thumbImage);
            item.setFilter(SampleFilters.getAweStruckVibeFilter());
            mListSample.add(item);

            item = new FilterSampleItem(sampleTitles[10], thumbImage);
            item.setFilter(SampleFilters.getLimeStutterFilter());
            mListSample.add(item);

            item = new FilterSampleItem(sampleTitles[11], thumbImage);
            item.setFilter(SampleFilters.getNightWhisperFilter());
            mListSample.add(item);

            // The adapter is attached only after the list is complete, and mPreviewPool already
            // exists by then, so onClick can index it safely by position.
            runOnUiThread(() -> {
                mAdapter.setListSample(mListSample);
                mLstSamples.setAdapter(mAdapter);
            });
        };
        handler.post(runnable);
    }//generateFilterSamples

    /**
     * Save Filtered photo to a file
     * Return edited photo file path
     *
     * @return String
     */
    private String saveToFile() {
        String destPath = null;

        // With no filter chosen there is nothing to save, so null is returned and no file is
        // created.
        if (mFilteredPhoto == null) {
            return destPath;
        }

        // The target file comes from MediaMuxerWrapper.getCaptureFile for the DCIM directory with
        // a .jpg suffix.
        destPath = MediaMuxerWrapper.getCaptureFile(Environment.DIRECTORY_DCIM, ".jpg").toString();
        File file = new File(destPath);
        try (FileOutputStream fo = new FileOutputStream(file)) {
            // JPEG quality 100 is the highest level. A failed write makes compress return false.
            if (!mFilteredPhoto.compress(Bitmap.CompressFormat.JPEG, 100, fo)) {
                throw new IOException("Failed to write the filtered photo");
            }
            fo.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // No path is returned for a photo that was not written, so none is sent back.
            file.delete();
            return null;
        }

        // The bitmap is dropped here but stays in mPreviewPool under its position.
        mFilteredPhoto = null;

        // A metadata failure is only logged; the JPEG remains and its path is still returned.
        try {
            ImageUtils.injectSphericalMetadata(destPath, 2160, 1080);
        } catch (IOException | ImageReadException | ImageWriteException e) {
            Log.e(TAG, "Failed to insert 360 metaData: " + e.getLocalizedMessage());
        }

        return destPath;
    }//saveToFile

    // MARK: - Implement Listeners
    @Override
    public void onClick(Filter filter, int position) {
        Log.d(TAG, "Sample Item clicked");
        // A null filter restores the original photo and clears mFilteredPhoto, so saving then
        // writes nothing and leaving needs no confirmation.
        if (filter == null) {
            reloadPhoto(mOriginPhoto);
            isFiltered = false;
            mFilteredPhoto = null;
        } else {
            SegmentEventTracker.trackChooseFilterSample(this, position);
            isFiltered = true;
            // For example, tapping sample 4 copies mOriginPhoto into a mutable bitmap, filters it
            // and stores the result at mPreviewPool[4]. Tapping 4 again later reuses that bitmap
            // without filtering.
            if (mPreviewPool[position] == null) {
                Bitmap bitmap = mOriginPhoto.copy(Bitmap.Config.ARGB_8888, true);
                mFilteredPhoto = filter.processFilter(bitmap);

                mPreviewPool[position] = mFilteredPhoto;
            } else {
                mFilteredPhoto = mPreviewPool[position];
            }

            reloadPhoto(mFilteredPhoto);
        }
    }

    // ANGLE VALUE CHANGED
    final SphericalMediaPlayer.FOVAngleValueListener angleValueListener = (x, y) -> runOnUiThread(() -> mAngleIndicator.setRotation(x));
}//PhotoFilterActivity
