/*
 * Shows the settings screen, keeps its switches and labels in step with the stored preferences,
 * and hands every login, logout and picker action to a host-supplied EventListener. Views are
 * bound and dependencies injected in onCreateView, and refreshUi, run on each resume, reads the
 * preferences and the user manager back into the views. Tapping the version row five times toggles
 * the hidden FPS and timer rows. A background Timer started in onCreate and cancelled in onDestroy
 * resets that tap count after a quiet period.
 */
package com.taldarel.lyfieview.ui.screens.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taldarel.lyfieview.LyfieApplication;
import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.data.AppPreferences;
import com.taldarel.lyfieview.data.UserManager;
import com.taldarel.lyfieview.data.firebasemodels.User;
import com.taldarel.lyfieview.ui.screens.RecorderActivity;
import com.taldarel.lyfieview.util.SegmentEventTracker;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

/**
 * Settings screen
 */
public class SettingsFragment extends Fragment {

    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * These view fields are null until ButterKnife binds them in onCreateView, so code that may
     * run earlier must check them first.
     */
    @BindView(R.id.loading_screen_setting) TextView loadingScreenSetting;
    @BindView(R.id.viewfinder_icon) ImageView viewfinderIcon;
    @BindView(R.id.viewfinder_setting) TextView viewfinderSetting;
    @BindView(R.id.lyfie_watermark_switch) SwitchCompat lyfieWatermarkSwitch;
    @BindView(R.id.facebook_popup_switch) SwitchCompat facebookPopupSwitch;
    @BindView(R.id.version_setting) TextView version;
    @BindView(R.id.facebook_email) TextView facebookEmail;
    @BindView(R.id.youtube_email) TextView youtubeEmail;
    @BindView(R.id.facebook_layout) LinearLayout facebookLayout;
    @BindView(R.id.facebook_details_layout) LinearLayout facebookDetailsLayout;
    @BindView(R.id.youtube_layout) LinearLayout youtubeLayout;
    @BindView(R.id.youtube_details_layout) LinearLayout youtubeDetailsLayout;
    @BindView(R.id.fps_layout) LinearLayout mFpsLayout;
    @BindView(R.id.fps_setting) TextView mTxtFps;
    @BindView(R.id.fps_divider_line) View mFpsLine;
    @BindView(R.id.timer_setting) TextView mTxtTimer;
    @BindView(R.id.timer_setting_divider) View mTimerLine;
    @BindView(R.id.timer_layout) LinearLayout mTimerLayout;

    @Inject AppPreferences appPreferences;
    @Inject UserManager userManager;

    /**
     * Created in the constructor on the main looper, so Runnables posted to it run on the UI
     * thread.
     */
    private Handler mainHandler;

    @Nullable
    private EventListener eventListener = null;

    @Nullable
    private User currentFirebaseUser = null;

    private Timer touchTimer;
    /**
     * Periodic task on touchTimer's own thread that clears touchCount once no version tap has
     * happened for TOUCH_ON_VERSION_TIMEOUT.
     */
    TimerTask touchTimeOutTimer;
    private int touchCount;
    private long lastTouchTime;

    /**
     * Milliseconds, used both as the timer period and as the idle limit.
     */
    public static final int TOUCH_ON_VERSION_TIMEOUT = 10000;

    public SettingsFragment() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        touchTimer = new Timer();
        // The task fires at time 0 and then every 10000 ms, and it resets only when more than
        // 10000 ms have passed since the last tap. For example, a tap at 3 s survives the check at
        // 10 s (7 s elapsed) and is cleared at 20 s (17 s elapsed), so a streak can last up to
        // about 20 s.
        touchTimeOutTimer = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "touch on version reset: " + touchCount);
                if( System.currentTimeMillis() - lastTouchTime > TOUCH_ON_VERSION_TIMEOUT){
                    touchCount = 0;
                }
            }
        };

        touchTimer.schedule(touchTimeOutTimer, 0, TOUCH_ON_VERSION_TIMEOUT);
    }

    @Override
    public void onDestroy() {
        // Stops the background timer thread so the task does not outlive the fragment.
        touchTimer.cancel();
        super.onDestroy();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Binding must come before injection and listener setup, because initSwitchCompatListener
        // uses the bound switches.
        ButterKnife.bind(this, view);
        // Fills appPreferences and userManager. It must run before any switch change fires,
        // because the listeners read appPreferences when they are called.
        LyfieApplication.getComponent(getContext()).inject(this);
        initSwitchCompatListener();

        return view;
    }

    private void initSwitchCompatListener() {
        // These listeners persist any checked change, including the programmatic setChecked calls
        // in refreshUi. The switches keep no saved state of their own, so a reused fragment's
        // restored views cannot write a stale choice back; refreshUi sets them from the preferences.
        lyfieWatermarkSwitch.setSaveEnabled(false);
        facebookPopupSwitch.setSaveEnabled(false);
        lyfieWatermarkSwitch.setOnCheckedChangeListener((compoundButton, enabled) -> appPreferences.setShowWatermark(enabled));
        facebookPopupSwitch.setOnCheckedChangeListener((compoundButton, enabled) -> appPreferences.setHideFacebookDialogAfterRecord(enabled));
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshUi();
    }

    public void setEventListener(@Nullable EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void refreshUi() {
        // refreshUi is public and may be called before onCreateView has bound views or injected
        // preferences, so it does nothing in that case.
        if(facebookPopupSwitch == null || appPreferences == null) return;
        facebookPopupSwitch.setChecked(appPreferences.shouldHideFacebookDialogAfterRecord());
        lyfieWatermarkSwitch.setChecked(appPreferences.showWatermark());
        refreshYoutubeProfile();
        refreshUserProfile();
        refreshViewfinderType();
        refreshVersionNumber();
        refreshLoadingScreenSetting();

        mTxtFps.setText(appPreferences.getCameraFps() + " FPS");
        // The timeout is in milliseconds and is shown in whole seconds by integer division, e.g.
        // 15500 becomes "15 S".
        mTxtTimer.setText(appPreferences.getCameraPersistentTimeOut() / 1000 + " S");
    }

    @OnClick(R.id.viewfinder_down_button)
    void onViewfinderTypeButtonClick() {
        if (eventListener != null) {
            eventListener.onViewfinderTapped();
        }
    }

    @OnClick(R.id.fps_down_button)
    void onFpsClicked() {
        if (eventListener != null) {
            eventListener.onFpsTapped();
        }
    }

    @OnClick(R.id.timer_down_button)
    void onTimerClicked() {
        if (eventListener != null) {
            eventListener.onTimerTapped();
        }
    }

    @OnClick(R.id.loading_screen_down_button)
    void onLoadingScreenClicked() {
        if (eventListener != null) {
            eventListener.onLoadingScreenTapped();
        }
    }

    /**
     * When a user is cached, confirms logout before calling back; otherwise asks the host to start
     * a login. With no listener set, nothing happens.
     */
    @OnClick(R.id.facebook_button)
    void onFacebookButtonClick() {
        if (currentFirebaseUser != null) {
            String serviceName = getResources().getString(R.string.logout_dialog_service_facebook);
            showLogoutDialog(serviceName, () -> {
                if (eventListener != null) {
                    eventListener.onFirebaseLogoutTapped();
                }
            });
        } else if (eventListener != null) {
            eventListener.onFirebaseLoginTapped();
        }
    }

    @OnClick(R.id.youtube_button)
    void onYoutubeButtonClick() {
        String serviceName = getResources().getString(R.string.logout_dialog_service_youtube);

        // A stored YouTube account name counts as signed in; a null name leads to the login
        // callback instead.
        if (appPreferences.getYouTubeAccountName() != null) {
            showLogoutDialog(serviceName, () -> {
                if (eventListener != null) {
                    eventListener.onYouTubeLogoutTapped();
                }
            });
        }
        else if (eventListener != null) eventListener.onYouTubeLoginTapped();
    }

    @OnClick(R.id.facebook_popup_switch)
    void onFacebookPopupSwitch(SwitchCompat facebookSwitch) {
        // Records an analytics event for the new checked state, then stores that state.
        if (facebookSwitch.isChecked())
            SegmentEventTracker.track(getActivity(), "Setting logo FB share after capture ON selected");
        else
            SegmentEventTracker.track(getActivity(), "Setting logo FB share after capture OFF selected");
        appPreferences.setHideFacebookDialogAfterRecord(facebookSwitch.isChecked());
    }

    @OnClick(R.id.lyfie_watermark_switch)
    void onLyfieWatermarkSwitch(SwitchCompat watermarkSwitch) {
        if (watermarkSwitch.isChecked())
            SegmentEventTracker.track(getActivity(), "Setting logo insertion ON selected");
        else
            SegmentEventTracker.track(getActivity(), "Setting logo insertion OFF selected");
        appPreferences.setShowWatermark(watermarkSwitch.isChecked());
    }

    @OnClick(R.id.buy_lyfie_layout)
    void onBuyLyfieLayout() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.camera-vendor.example"));
        startActivity(intent);
    }

    @OnClick(R.id.contact_us_layout)
    void onContactUsLayout(){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleCameraPage/"));
        startActivity(intent);
    }

    /**
     * The first four taps only count up; the fifth tap resets the count and flips the FPS and
     * timer rows, with their dividers, between visible and gone.
     */
    @OnClick(R.id.version_layout)
    void onVersionLayoutClick(){
        Log.d(TAG, "onVersionLayoutClick: " + touchCount);
        lastTouchTime = System.currentTimeMillis();
        if(touchCount < 4){
            touchCount++;
        } else {
            touchCount = 0;
            int visibility = mFpsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
            mFpsLayout.setVisibility(visibility);
            mFpsLine.setVisibility(visibility);

            visibility = mTimerLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
            mTimerLayout.setVisibility(visibility);
            mTimerLine.setVisibility(visibility);
        }
    }

    private void refreshUserProfile() {
        int transparentColor = getResources().getColor(android.R.color.transparent);
        int whiteColor = getResources().getColor(android.R.color.white);

        // When login is skipped, the Facebook row is shown transparent and dimmed to 0.7 alpha;
        // otherwise it is white and opaque.
        facebookLayout.setBackgroundColor(appPreferences.isSkipLoginScreen() ? transparentColor : whiteColor);
        facebookDetailsLayout.setAlpha(appPreferences.isSkipLoginScreen() ? 0.7f : 1.0f);

        // Shows the cached user at once, so the label does not wait for the asynchronous fetch
        // below.
        updateFacebookButtonWithUser(currentFirebaseUser);

        userManager.getCurrentUser().continueWith(task -> {
            // The result is stored even when the fetch fails, so a failure shows the sign-in label
            // and turns the next tap into a login.
            currentFirebaseUser = task.getResult();

            if (task.isFaulted() || task.isCancelled() || task.getResult() == null) {
                Log.e(TAG, "Error fetching profile: " + (task.getError() != null ? task.getError().getLocalizedMessage() : null));
            }
            updateFacebookButtonWithUser(currentFirebaseUser);
            return null;
        });
    }

    private void updateFacebookButtonWithUser(User user) {
        if (user == null)
            facebookEmail.setText(R.string.settings_button_sign_in);
        else
            facebookEmail.setText(user.getEmail());
    }

    /**
     * Builds a themed yes/cancel dialog whose message is the logout text formatted with
     * serviceName; only the positive button runs onSignOut.
     */
    private void showLogoutDialog(@NonNull String serviceName, @NonNull Runnable onSignOut) {
        Context context = new ContextThemeWrapper(getContext(), R.style.AppTheme_NoActionBar);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(R.string.logout_dialog_title);

        String rawMessage = getResources().getString(R.string.logout_dialog_message);
        String formattedMessage = String.format(rawMessage, serviceName);
        alertDialogBuilder.setMessage(formattedMessage);

        alertDialogBuilder.setPositiveButton(R.string.dialogs_button_yes, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            // Posted rather than run directly, so the sign-out work runs in a later main-thread
            // message after the dialog's click handling returns.
            mainHandler.post(onSignOut);
        });

        alertDialogBuilder.setNegativeButton(R.string.dialogs_button_cancel, (dialogInterface, i) -> dialogInterface.dismiss());

        AlertDialog alert = alertDialogBuilder.create();

        // Button colours are set in the show listener because AlertDialog creates its buttons only
        // when the dialog is shown.
        alert.setOnShowListener(dialogInterface -> {
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_button_color));
        });

        alert.show();
    }

    private void refreshYoutubeProfile() {
        // getResources throws when the fragment is not attached, so the method returns early
        // before any resource lookup.
        if (getActivity() == null || !this.isAdded()) return;
        String accountName = appPreferences.getYouTubeAccountName();
        int transparentColor = getResources().getColor(android.R.color.transparent);
        int whiteColor = getResources().getColor(android.R.color.white);

        // Signed in gives a white row at full alpha; signed out gives a transparent row at 0.7
        // alpha and the sign-in label.
        youtubeLayout.setBackgroundColor(accountName != null ? whiteColor : transparentColor );
        youtubeDetailsLayout.setAlpha(accountName == null ? 0.7f : 1.0f);

        if(accountName == null) youtubeEmail.setText(R.string.settings_button_sign_in);
        else youtubeEmail.setText(accountName);
    }

    private void refreshViewfinderType() {

        RecorderActivity.ViewfinderType type = appPreferences.getViewfinderType();
        viewfinderSetting.setText(stringForViewfinderType(type));
        viewfinderIcon.setImageDrawable(iconForViewfinderType(type));
    }

    /**
     * FLAT_FULLSCREEN and FLAT_PREVIEW get their own labels; every other type falls to the
     * standard label.
     */
    private String stringForViewfinderType(RecorderActivity.ViewfinderType type) {
        String translation;
        switch (type) {
            case FLAT_FULLSCREEN:
                translation = getContext().getString(R.string.settings_viewfinder_item_flat_fullscreen);
                break;
            case FLAT_PREVIEW:
                translation = getContext().getString(R.string.settings_viewfinder_item_flat_preview);
                break;
            default:
                translation = getContext().getString(R.string.settings_viewfinder_item_standard);
                break;
        }
        return translation;
    }

    /**
     * Uses the same mapping as stringForViewfinderType, with the standard icon as the fallback.
     */
    private Drawable iconForViewfinderType(RecorderActivity.ViewfinderType type) {
        int iconId;
        switch (type) {
            case FLAT_FULLSCREEN:
                iconId = R.drawable.ic_black_flatfullscreen;
                break;
            case FLAT_PREVIEW:
                iconId = R.drawable.ic_black_flatpreview;
                break;
            default:
                iconId = R.drawable.ic_black_standard360;
                break;
        }
        return getContext().getResources().getDrawable(iconId);
    }

    private void refreshVersionNumber() {
        String versionNumber;
        // Outside the "prod" environment the build code is appended, e.g. name "1.2.0" and code 42
        // give "1.2.0 (42)"; prod shows only "1.2.0".
        if (!com.taldarel.lyfieview.BuildConfig.ENVIRONMENT.equals("prod"))
            versionNumber = String.format("%s (%d)", com.taldarel.lyfieview.BuildConfig.VERSION_NAME, com.taldarel.lyfieview.BuildConfig.VERSION_CODE);
        else
            versionNumber = String.format("%s", com.taldarel.lyfieview.BuildConfig.VERSION_NAME);

        this.version.setText(versionNumber);
    }

    private void refreshLoadingScreenSetting() {
        // A null file means no custom loading picture is set, so the default label is shown.
        File customBackgroundFile = appPreferences.getCustomCameraLoadingPicture();
        loadingScreenSetting.setText(customBackgroundFile != null
                ? R.string.settings_camera_loading_screen_setting_custom
                : R.string.settings_camera_loading_screen_setting_default);
    }

    /**
     * Implemented by the host to carry out the actions this screen only requests: login, logout
     * and opening the viewfinder, loading screen, timer and FPS choices.
     */
    public interface EventListener {
        void onFirebaseLoginTapped();
        void onFirebaseLogoutTapped();
        void onYouTubeLoginTapped();
        void onYouTubeLogoutTapped();
        void onViewfinderTapped();
        void onLoadingScreenTapped();
        void onTimerTapped();
        void onFpsTapped();
    }

}
