/*
 * Lets the user pick one of three fixed timer durations and hands the choice back to the launching
 * screen. onCreate reads the current duration from the launching intent and marks its row. A tap
 * on a row re-marks the rows, then finishes with RESULT_OK and the chosen milliseconds. For each
 * of the three known values, the checked state and visibility are set together, so only the
 * matching row shows a ticked box.
 */
package com.taldarel.lyfieview.ui.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.ui.OrientationManager;

public class TimerSettingActivity extends AppCompatActivity  implements OrientationManager.AutoRotation{


    @BindView(R.id.min_timer_checkbox)
    CheckBox minTimerCheckbox;
    @BindView(R.id.default_timer_checkbox)
    CheckBox defaultTimerCheckbox;
    @BindView(R.id.max_timer_checkbox)
    CheckBox maxTimerCheckbox;

    public static final long MIN_TIME = 30000;         // 30 sec
    /**
     * Durations are in milliseconds: 90000 is 90 s and 60000 is 60 s. updateUIWithIntentData
     * recognises these three exact values and no others.
     */
    public static final long MAX_TIME = 90000;
    public static final long DEFAULT_TIME = 60000;
    /**
     * The caller passes the currently saved duration as a long under this key.
     */
    public static final String INTENT_KEY_PERSISTENT_TIME = "persistentTime";
    /**
     * The result intent carries the picked duration as a long under this key.
     */
    public static final String INTENT_BACK_TO_HOME = "selectedTime";
    private ActionBar supportActionBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_settings);
        ButterKnife.bind(this);

        // When the extra is absent, DEFAULT_TIME is used, so the 60-second row starts out marked.
        long timerIntentValue = getIntent().getLongExtra(INTENT_KEY_PERSISTENT_TIME, DEFAULT_TIME);
        supportActionBar = getSupportActionBar();
        if(supportActionBar!= null){
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
        updateUIWithIntentData(timerIntentValue);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow finishes without calling setResult, so the caller gets Android's
            // default cancelled result and keeps its old duration.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Matching is by exact equality. A value such as 45000 fits no branch, so every checkbox keeps
     * the state the layout inflated it with.
     */
    private void updateUIWithIntentData(long timerIntentValue) {
        if (timerIntentValue == MIN_TIME) {
            setCheckBoxSelectedState(TimerType.MIN);

            minTimerCheckbox.setVisibility(View.VISIBLE);
            defaultTimerCheckbox.setVisibility(View.GONE);
            maxTimerCheckbox.setVisibility(View.GONE);
        } else if (timerIntentValue == DEFAULT_TIME) {
            minTimerCheckbox.setVisibility(View.GONE);

            setCheckBoxSelectedState(TimerType.DEFAULT);

            defaultTimerCheckbox.setVisibility(View.VISIBLE);
            maxTimerCheckbox.setVisibility(View.GONE);

        } else if (timerIntentValue == MAX_TIME) {
            minTimerCheckbox.setVisibility(View.GONE);

            setCheckBoxSelectedState(TimerType.MAX);

            defaultTimerCheckbox.setVisibility(View.GONE);
            maxTimerCheckbox.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Each case clears the other two boxes, so at most one is ever checked.
     */
    private void setCheckBoxSelectedState(TimerType timerType) {
        switch (timerType) {
            case MIN:
                minTimerCheckbox.setChecked(true);
                defaultTimerCheckbox.setChecked(false);
                maxTimerCheckbox.setChecked(false);
                break;
            case DEFAULT:
                minTimerCheckbox.setChecked(false);
                defaultTimerCheckbox.setChecked(true);
                maxTimerCheckbox.setChecked(false);
                break;
            case MAX:
                minTimerCheckbox.setChecked(false);
                defaultTimerCheckbox.setChecked(false);
                maxTimerCheckbox.setChecked(true);
                break;
        }
    }

    @Override
    public int desiredOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public enum TimerType {
        MAX, MIN, DEFAULT
    }

    /**
     * Each branch updates the rows before setResultAndFinish, so the tapped duration is both shown
     * and returned.
     */
    @OnClick({R.id.min_timer_layout, R.id.default_timer_layout, R.id.max_timer_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.min_timer_layout:
                updateUIWithIntentData(MIN_TIME);
                setResultAndFinish(MIN_TIME);

                break;
            case R.id.default_timer_layout:
                updateUIWithIntentData(DEFAULT_TIME);
                setResultAndFinish(DEFAULT_TIME);

                break;
            case R.id.max_timer_layout:
                updateUIWithIntentData(MAX_TIME);
                setResultAndFinish(MAX_TIME);

                break;
        }
    }

    /**
     * setResult has to come before finish for the caller to receive the extra.
     */
    private void setResultAndFinish(long timeInMiliSecs) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(INTENT_BACK_TO_HOME, timeInMiliSecs);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
