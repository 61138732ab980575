/*
 * Lets the user choose one of three viewfinder types and returns the choice as an int. The
 * preselected type arrives as an int extra and is turned into a ViewfinderType, which shows the
 * matching row's checkbox. Each row's click handler shows its checkbox, then finishes with
 * RESULT_OK and that type's int value. The screen asks for portrait orientation.
 */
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.ui.OrientationManager;
import com.taldarel.lyfieview.ui.screens.RecorderActivity.ViewfinderType;

public class ViewfinderSettingsActivity extends AppCompatActivity implements OrientationManager.AutoRotation {

    public static final String RETURN_INTENT_KEY_VIEWFINDER_TYPE = "viewfinderType";
    public static final String INTENT_KEY_PRESELECTED_VALUE = "preselectedValue";

    @BindView(R.id.standard_checkbox)
    CheckBox standardCheckbox;
    @BindView(R.id.flatfullscreen_checkbox)
    CheckBox flatFullscreenCheckbox;
    @BindView(R.id.flatpreview_checkbox)
    CheckBox flatPreviewCheckbox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewfinder_settings);
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // STANDARD_360 is the fallback when the launching intent has no preselected value.
        final int defaultVfTypeValue = ViewfinderType.STANDARD_360.getValue();
        int viewfinderTypeValue = getIntent().getIntExtra(INTENT_KEY_PRESELECTED_VALUE, defaultVfTypeValue);

        // The int from the intent is mapped back to the enum by ViewfinderType's own lookup.
        ViewfinderType viewfinderType = ViewfinderType.valueOf(viewfinderTypeValue);
        updateUiWithViewfinderType(viewfinderType);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Leaving by Up sets no result, so the caller sees a cancelled result.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.standard_layout)
    void onStandardButtonClick() {
        updateUiWithViewfinderType(ViewfinderType.STANDARD_360);
        finishWithResult(ViewfinderType.STANDARD_360);
    }

    @OnClick(R.id.flatfullscreen_layout)
    void onFlatFullscreenButtonClick() {
        updateUiWithViewfinderType(ViewfinderType.FLAT_FULLSCREEN);
        finishWithResult(ViewfinderType.FLAT_FULLSCREEN);
    }

    @OnClick(R.id.flatpreview_layout)
    void onFlatPreviewButtonClick() {
        updateUiWithViewfinderType(ViewfinderType.FLAT_PREVIEW);
        finishWithResult(ViewfinderType.FLAT_PREVIEW);
    }

    @Override
    public int desiredOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Only visibility changes here, not the checked state. The box for the selected type is shown
     * and the other two are GONE.
     */
    private void updateUiWithViewfinderType(ViewfinderType selectedViewfinderType) {
        standardCheckbox.setVisibility(selectedViewfinderType == ViewfinderType.STANDARD_360 ? View.VISIBLE : View.GONE );
        flatFullscreenCheckbox.setVisibility(selectedViewfinderType == ViewfinderType.FLAT_FULLSCREEN ? View.VISIBLE : View.GONE );
        flatPreviewCheckbox.setVisibility(selectedViewfinderType == ViewfinderType.FLAT_PREVIEW ? View.VISIBLE : View.GONE );
    }

    private void finishWithResult(ViewfinderType vfType) {
        Intent returnIntent = new Intent();
        // The enum is sent as its int value, so the caller must convert it back with
        // ViewfinderType.valueOf.
        returnIntent.putExtra(RETURN_INTENT_KEY_VIEWFINDER_TYPE, vfType.getValue());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

}
