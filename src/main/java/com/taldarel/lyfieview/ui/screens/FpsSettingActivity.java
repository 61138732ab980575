package com.taldarel.lyfieview.ui.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.data.AppPreferences;
import com.taldarel.lyfieview.ui.OrientationManager;
import com.taldarel.lyfieview.ui.screens.home.HomeActivity;

/**
 * Lets the user pick the camera frame rate, HomeActivity.MIN_FPS or
 * AppPreferences.DEFAULT_CAMERA_FPS, and returns it under RETURN_INTENT_KEY_FPS_TYPE with
 * RESULT_OK. The up button finishes without a result, giving the caller RESULT_CANCELED.
 */
public class FpsSettingActivity extends AppCompatActivity implements OrientationManager.AutoRotation {

    public static final String RETURN_INTENT_KEY_FPS_TYPE = "fpsType";
    public static final String INTENT_KEY_PRESELECTED_VALUE = "preselectedValue";

    private CheckBox minFpsCheckbox;
    private CheckBox defaultFpsCheckbox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fps_settings);
        minFpsCheckbox = findViewById(R.id.min_fps_checkbox);
        defaultFpsCheckbox = findViewById(R.id.default_fps_checkbox);
        findViewById(R.id.min_fps_layout).setOnClickListener(v -> finishWithResult(HomeActivity.MIN_FPS));
        findViewById(R.id.default_fps_layout).setOnClickListener(v -> finishWithResult(AppPreferences.DEFAULT_CAMERA_FPS));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Without the extra the default rate shows as selected.
        updateUiWithFps(getIntent().getIntExtra(INTENT_KEY_PRESELECTED_VALUE, AppPreferences.DEFAULT_CAMERA_FPS));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public int desiredOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Only the checkbox of the matching rate is VISIBLE. Any other rate, such as one forced by the
     * device settings, hides both.
     */
    private void updateUiWithFps(int fps) {
        minFpsCheckbox.setVisibility(fps == HomeActivity.MIN_FPS ? View.VISIBLE : View.GONE);
        defaultFpsCheckbox.setVisibility(fps == AppPreferences.DEFAULT_CAMERA_FPS ? View.VISIBLE : View.GONE);
    }

    private void finishWithResult(int fps) {
        updateUiWithFps(fps);
        Intent returnIntent = new Intent();
        returnIntent.putExtra(RETURN_INTENT_KEY_FPS_TYPE, fps);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
