/*
 * Runs the home screen, which has two tabs, a profile gallery and settings, shown as cached
 * fragments that are swapped in one container. Settings taps open sub-screens for a result, and
 * onActivityResult writes each returned value into AppPreferences and refreshes the settings
 * fragment. The camera button launches the recorder only after checks on API level, camera
 * connection and rotation lock, and otherwise shows one of several dialogs. A Firebase database
 * listener, attached in onCreate and removed in onDestroy, copies a per-device forced FPS into
 * preferences. Auth and camera listeners are active only between onResume and onPause. A launch
 * intent with a shared media ID downloads that item behind a progress dialog and opens it.
 */
package com.taldarel.lyfieview.ui.screens.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.taldarel.lyfieview.LyfieApplication;
import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.camera.CameraManager;
import com.taldarel.lyfieview.data.AppPreferences;
import com.taldarel.lyfieview.data.firebasemodels.DeviceSettings;
import com.taldarel.lyfieview.ui.OrientationManager;
import com.taldarel.lyfieview.ui.screens.FpsSettingActivity;
import com.taldarel.lyfieview.ui.screens.LoadingScreenSettingActivity;
import com.taldarel.lyfieview.ui.screens.LoginActivity;
import com.taldarel.lyfieview.ui.screens.RecorderActivity;
import com.taldarel.lyfieview.ui.screens.TimerSettingActivity;
import com.taldarel.lyfieview.ui.screens.ViewfinderSettingsActivity;
import com.taldarel.lyfieview.ui.views.GalleryFragment;
import com.taldarel.lyfieview.util.FacebookAccountUtils;
import com.taldarel.lyfieview.util.FirebaseUtils;
import com.taldarel.lyfieview.util.GalleryUtils;
import com.taldarel.lyfieview.util.SegmentEventTracker;
import com.taldarel.lyfieview.util.SystemGalleryItem;
import com.taldarel.lyfieview.util.SystemGalleryScanner;
import com.taldarel.lyfieview.util.YouTubeAccountUtils;
import com.esp.android.usb.camera.core.USBMonitor;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.segment.analytics.Analytics;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * Allows the user to browse the video gallery, login/logout, and adjust settings.
 */
public class HomeActivity extends AppCompatActivity implements OrientationManager.AutoRotation {
  /**
   * Key of the intent extra read in onCreate; when present, the shared media item with that ID is
   * downloaded and opened.
   */
  public static String INTENT_EXTRA_SHARED_MEDIA_ID = "sharedMediaId";
  public static final int MIN_FPS = 15;
  private static final String TAG = HomeActivity.class.getSimpleName();

  /**
   * Distinct request codes that onActivityResult uses to tell which settings screen returned;
   * every result also reaches both account helpers before the switch on these codes.
   */
  private static final int REQUEST_CODE_VIEWFINDER_SETTING = 21001;
  private static final int REQUEST_CODE_FPS_SETTING = 21002;
  private static final int REQUEST_CODE_LOADING_SCREEN_SETTING = 21003;
  private static final int REQUEST_CODE_TIMER_SETTING = 21004;

  /**
   * Handler on the main looper; the buy button posts the browser launch through it so it runs
   * after the dismiss call returns.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  @BindView(R.id.fragment_container) protected FrameLayout fragmentContainer;

  @BindView(R.id.profile_button) protected ImageButton profileButton;
  @BindView(R.id.settings_button) protected ImageButton settingsButton;

  @Inject CameraManager cameraManager;
  @Inject AppPreferences appPreferences;

  /**
   * Tab fragments cached by enum name and created lazily by getFragmentForTab; the casts in the
   * listeners rely on each key holding the type its factory made.
   */
  private final Map<String, Fragment> fragments = new HashMap<>();
  /**
   * Null until the first switchToTab call; afterwards the tab whose fragment is in the container.
   */
  @Nullable private HomeTab currentTab;
  /**
   * Weak so a dismissed dialog can be collected; set by the attach-camera and upgrade dialogs, and
   * read by cameraManagerListener.
   */
  @Nullable private WeakReference<AlertDialog> cameraDialog;
  /**
   * Non-null exactly while a progress dialog is showing; setLoadingSpinnerVisible creates it on
   * show and nulls it on hide, so a second show while one is up does nothing.
   */
  private ProgressDialog loadingIndicator;

  private YouTubeAccountUtils youTubeAccountUtils;
  private FacebookAccountUtils facebookAccountUtils;

  private DatabaseReference mDatabase;
  private DatabaseReference deviceSettingsReference;
  private ValueEventListener deviceSettingsListener;
  /**
   * Device model and manufacturer, read once per instance, name the Firebase node of the
   * per-device settings.
   */
  private final String deviceName=Build.MODEL;
  private final String deviceMan=Build.MANUFACTURER;

  /**
   * Registered only between onResume and onPause; Firebase calls it on registration and on each
   * sign-in change. A signed-out user who has not chosen to skip login is sent to LoginActivity
   * and this activity finishes.
   */
  final FirebaseAuth.AuthStateListener firebaseAuthStateListener = firebaseAuth -> {
    if (firebaseAuth.getCurrentUser() == null && !appPreferences.isSkipLoginScreen()) {
      // The user is not logged in, so we show the login screen
      Intent intent = new Intent(this, LoginActivity.class);
      startActivity(intent);
      finish();
    }
  };

  /**
   * Handed to each ProfileFragment when it is created; a tapped item is opened through the system
   * gallery helper.
   */
  private GalleryFragment.EventListener profileFragmentEventListener = new GalleryFragment.EventListener() {


    @Override
    public void didTapOpenMediaItem(SystemGalleryItem item) {
      GalleryUtils.openSystemGalleryItem(HomeActivity.this, item);
    }
  };

  /**
   * Handed to the SettingsFragment; each setting tap starts a sub-screen for a result, and
   * onActivityResult writes the returned value back and refreshes the fragment.
   */
  private final SettingsFragment.EventListener settingsEventListener =
      new SettingsFragment.EventListener() {
        @Override
        public void onFirebaseLogoutTapped() {
          // Sign out of Firebase and Facebook and reset Crashlytics, Segment and Intercom
          appPreferences.setSkipLoginScreen(false);
          // The skip flag was cleared just before, so while the activity is resumed this sign-out
          // makes the auth listener open the login screen.
          FirebaseAuth.getInstance().signOut();
          LoginManager.getInstance().logOut();

          // Null values clear the user identity from crash reports; Segment and Intercom are reset
          // so later events are anonymous.
          Crashlytics.setUserEmail(null);
          Crashlytics.setUserName(null);
          Crashlytics.setUserIdentifier(null);
          Analytics.with(HomeActivity.this).reset();

          Intercom.client().reset();
          Intercom.client().registerUnidentifiedUser();
        }

        @Override
        public void onFirebaseLoginTapped() {
          String title = getResources().getString(R.string.dialogs_title_in_progress);
          String message = getResources().getString(R.string.dialogs_message_please_wait);
          // Shown with a null cancel listener, so there is no cancel button and it stays until the
          // login callback hides it.
          setLoadingSpinnerVisible(true, title, message, false, null);

          facebookAccountUtils.login(
              HomeActivity.this,
              false,
              (isSuccess, error) -> {
                setLoadingSpinnerVisible(false);

                // Success needs both a true flag and no error; on success both tab fragments
                // refresh, which creates either one that was not cached yet.
                if (isSuccess && error == null) {
                  appPreferences.setSkipLoginScreen(false);
                  ((SettingsFragment) getFragmentForTab(HomeTab.SETTINGS)).refreshUi();
                  ((ProfileFragment) getFragmentForTab(HomeTab.PROFILE)).refreshUi();
                } else {
                  Toast.makeText(HomeActivity.this, R.string.login_activity_auth_failed, Toast.LENGTH_SHORT).show();
                }
              });
        }

        @Override
        public void onYouTubeLogoutTapped() {
          // Null clears the stored YouTube account before the settings fragment refreshes.
          appPreferences.setYouTubeAccountName(null);
          ((SettingsFragment) getFragmentForTab(HomeTab.SETTINGS)).refreshUi();
        }

        @Override
        public void onYouTubeLoginTapped() {
          // On error the message is toasted and the stored account is left as it was.
          youTubeAccountUtils.chooseAccount(
              HomeActivity.this,
              (accountName, error) -> {
                if (error != null) {
                  Toast.makeText(HomeActivity.this, error, Toast.LENGTH_SHORT).show();
                } else {
                  Log.d(TAG, "YouTube Account chosen: " + accountName);
                  appPreferences.setYouTubeAccountName(accountName);
                  ((SettingsFragment) getFragmentForTab(HomeTab.SETTINGS)).refreshUi();
                }
              });
        }

        @Override
        public void onViewfinderTapped() {
          Intent intent = new Intent(HomeActivity.this, ViewfinderSettingsActivity.class);
          // The current choice goes out as "preselectedValue", and the chosen one comes back as
          // "viewfinderType" in onActivityResult.
          int preselectedValue = appPreferences.getViewfinderType().getValue();
          intent.putExtra("preselectedValue", preselectedValue);
          startActivityForResult(intent, REQUEST_CODE_VIEWFINDER_SETTING);
        }

        @Override
        public void onFpsTapped() {
          Intent intent = new Intent(HomeActivity.this, FpsSettingActivity.class);
          // Sent under the same "preselectedValue" key; the chosen rate returns as "fpsType".
          int preselectedValue = appPreferences.getCameraFps();
          intent.putExtra("preselectedValue", preselectedValue);
          startActivityForResult(intent, REQUEST_CODE_FPS_SETTING);
        }

        @Override
        public void onTimerTapped() {
          Intent intent = new Intent(HomeActivity.this, TimerSettingActivity.class);
          // The timer screen gets the current timeout as a long under "persistentTime" and returns
          // its choice as "selectedTime".
          long persistentTimeValue = appPreferences.getCameraPersistentTimeOut();
          intent.putExtra("persistentTime", persistentTimeValue);
          startActivityForResult(intent, REQUEST_CODE_TIMER_SETTING);
        }

        @Override
        public void onLoadingScreenTapped() {
          Intent intent = new Intent(HomeActivity.this, LoadingScreenSettingActivity.class);
          // The path extra is added only when a custom picture is stored; otherwise the intent
          // carries no extra.
          File customFile = appPreferences.getCustomCameraLoadingPicture();
          if (customFile != null) {
            intent.putExtra("customBackgroundUri", customFile.getAbsolutePath());
          }
          startActivityForResult(intent, REQUEST_CODE_LOADING_SCREEN_SETTING);
        }
      };

  /**
   * Registered in onResume and removed in onPause, so it only reacts while the activity is in
   * front.
   */
  private CameraManager.EventListener cameraManagerListener =
      new CameraManager.EventListener() {
        @Override
        public void onCameraConnectionStateChange(
            @NonNull CameraManager.CameraConnectionState newState,
            @NonNull USBMonitor.UsbControlBlock deviceControlBlock) {

          // Other states are ignored; a connection closes whatever dialog cameraDialog still
          // references, so the attach-camera prompt goes away once the camera connects.
          if (newState == CameraManager.CameraConnectionState.CONNECTED) {
            // Dismiss the camera dialog if the camera has been recently connected
            AlertDialog dialog = cameraDialog != null ? cameraDialog.get() : null;
            if (dialog != null) {
              dialog.dismiss();
            }
          }
        }
      };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home);

    // Views are bound and dependencies injected before any code below reads profileButton,
    // settingsButton or appPreferences.
    ButterKnife.bind(this);
    LyfieApplication.getComponent(this).inject(this);

    youTubeAccountUtils = new YouTubeAccountUtils(HomeActivity.this);
    facebookAccountUtils = new FacebookAccountUtils(HomeActivity.this);

    // The profile tab is the start tab; this call also sets the title and tab icons and sends the
    // first tab event.
    switchToTab(HomeTab.PROFILE);
    mDatabase = FirebaseDatabase.getInstance().getReference();
    // Path is deviceSettings/<manufacturer>/<model>/settings, where only the model goes through
    // stringByRemovingSpecialChars; e.g. manufacturer "Acme" and model "X-1.2" give
    // deviceSettings/Acme/X12/settings.
    deviceSettingsReference = mDatabase.child("deviceSettings").child(deviceMan)
            .child(stringByRemovingSpecialChars(deviceName)).child("settings");
    // addValueEventListener returns the listener it was given, which is kept so onDestroy can
    // detach it.
    deviceSettingsListener = deviceSettingsReference.addValueEventListener(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot dataSnapshot) {
        if(dataSnapshot != null) {

          // A node with no value maps to a null settings object, and preferences stay as they are.
          DeviceSettings settings = dataSnapshot.getValue(DeviceSettings.class);

          if (settings!= null) {
            Log.d(TAG, "onDataChange: "+ settings.getForceFps() );
            // This listener stays attached until onDestroy and fires on every remote change, and
            // once with the current value on attach. Each call overwrites the FPS stored in
            // preferences, including a value the user picked in the FPS screen.
            appPreferences.setCameraFps(settings.getForceFps());
          }
        }
      }

      @Override
      public void onCancelled(DatabaseError databaseError) {
        Log.d(TAG,"onCancelled" + databaseError.toException());
      }
    });

    // Only a launch intent carrying the shared media ID starts a download; a normal launch skips
    // it.
    String sharedMediaId = getIntent().getStringExtra(INTENT_EXTRA_SHARED_MEDIA_ID);
    if (sharedMediaId != null) {
      openSharedMediaItem(sharedMediaId);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Both listeners are added on each resume and removed in onPause, so neither is registered
    // twice.
    FirebaseAuth.getInstance().addAuthStateListener(firebaseAuthStateListener);
    cameraManager.addEventListener(cameraManagerListener);

    // With a camera already connected and rotation locked, the rotation dialog comes back on every
    // resume.
    if (cameraManager.getConnectionState() == CameraManager.CameraConnectionState.CONNECTED) {
      if (!isAutoRotationEnabled()) {
        showDisableRotationLockDialog();
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    FirebaseAuth.getInstance().removeAuthStateListener(firebaseAuthStateListener);
    cameraManager.removeEventListener(cameraManagerListener);
  }

  @Override
  protected void onDestroy() {
    // Detached before super so the database stops writing FPS into preferences once the activity
    // is destroyed.
    deviceSettingsReference.removeEventListener(deviceSettingsListener);
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Every result is offered to both account helpers first, whatever its code; the switch below
    // only handles this activity's four request codes.
    facebookAccountUtils.onActivityResult(requestCode, resultCode, data);
    youTubeAccountUtils.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case REQUEST_CODE_VIEWFINDER_SETTING: {
        // Each case acts only on RESULT_OK with non-null data; a cancelled sub-screen leaves
        // preferences unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
          // Update the selected viewfinder
          int defaultValue = RecorderActivity.ViewfinderType.STANDARD_360.getValue();
          int value = data.getIntExtra("viewfinderType", defaultValue);
          RecorderActivity.ViewfinderType type = RecorderActivity.ViewfinderType.valueOf(value);

          appPreferences.setViewfinderType(type);
          ((SettingsFragment) getFragmentForTab(HomeTab.SETTINGS)).refreshUi();
        }
        break;
      }
      case REQUEST_CODE_FPS_SETTING: {
        if (resultCode == Activity.RESULT_OK && data != null) {
          // Update the selected FPS
          int value = data.getIntExtra("fpsType", appPreferences.getCameraFps());
          Log.d(TAG,"Settings FPS value: "+value);
          appPreferences.setCameraFps(value);
          ((SettingsFragment) getFragmentForTab(HomeTab.SETTINGS)).refreshUi();
        }
        break;
      }
      case REQUEST_CODE_LOADING_SCREEN_SETTING: {
        if (resultCode == Activity.RESULT_OK && data != null) {
          // Update the custom loading picture
          String fileString = data.getStringExtra("customBackgroundUri");
          if (fileString != null) {
            appPreferences.setCustomCameraLoadingPicture(new File(fileString));
          } else {
            appPreferences.setCustomCameraLoadingPicture(null);
          }

          ((SettingsFragment) getFragmentForTab(HomeTab.SETTINGS)).refreshUi();
        }
        break;
      }
      case REQUEST_CODE_TIMER_SETTING:{
        if (resultCode == Activity.RESULT_OK && data != null) {
          // A missing extra keeps the current timeout.
          long value = data.getLongExtra("selectedTime", appPreferences.getCameraPersistentTimeOut());
          appPreferences.setCameraPersistentTimeOut(value);
          ((SettingsFragment) getFragmentForTab(HomeTab.SETTINGS)).refreshUi();
        }
        break;
      }
    }
  }

  //
  // Bottom toolbar
  //

  @OnClick(R.id.profile_button)
  protected void onProfileClick() {
    Log.d(TAG, "onProfileClick");

    // switchToTab returns early when the profile tab is already shown.
    switchToTab(HomeTab.PROFILE);
  }

  @OnClick(R.id.camera_button)
  protected void onCameraClick() {
    Log.d(TAG, "onCameraClick");

    // Sent before any checks, so every tap is counted, including those that end in a dialog.
    SegmentEventTracker.track(this, "Camera tab button tapped");

    // Checks run in order: API level below Lollipop, then no camera connection, then locked
    // rotation; only a tap that passes all three starts the recorder.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      showUpgradeAndroidDialog();
    } else if (cameraManager.getConnectionState() == CameraManager.CameraConnectionState.DISCONNECTED) {
      // With a device attached but not connected, this tap only asks the manager to connect and
      // launches nothing.
      if (cameraManager.numberOfAttachedDevices() > 0) {
        cameraManager.autoConnectFirstDevice(true);
      } else {
        showAttachCameraDialog();
      }
    } else if (!isAutoRotationEnabled()) {
      showDisableRotationLockDialog();
    } else {
      showCameraActivity();
    }
  }

  @OnClick(R.id.settings_button)
  protected void onSettingsClick() {
    Log.d(TAG, "onSettingsClick");

    switchToTab(HomeTab.SETTINGS);
  }

  /**
   * Portrait for the home screen, as the OrientationManager.AutoRotation interface asks for.
   */
  @Override
  public int desiredOrientation() {
    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
  }

  private void switchToTab(@NonNull HomeTab tab) {
    // equals on a null currentTab is false, so the first call always goes ahead.
    if (tab.equals(currentTab)) {
      // Already active - nothing to do
      return;
    }

    FragmentManager fragmentManager = getSupportFragmentManager();
    Fragment fragment = getFragmentForTab(tab);
    // The first fragment is added to the empty container. Later switches replace it, as does the
    // first one over a tab restored with the saved state, so no tab is stacked under another.
    if (currentTab == null && fragmentManager.findFragmentById(R.id.fragment_container) == null) {
      fragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit();
    } else {
      fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    // Title, icons and currentTab change only after the commit, and the Segment event is sent only
    // for a real switch.
    getSupportActionBar().setTitle(nameForTab(tab));
    updateTabBarUi(tab);

    currentTab = tab;

    trackTabInSegment(tab);
  }

  /**
   * Maps each tab to its localized title; any other constant falls back to its enum name.
   */
  private String nameForTab(@NonNull HomeTab tab) {
    String name;
    switch (tab) {
      case PROFILE:
        name = getString(R.string.home_activity_tab_profile);
        break;
      case SETTINGS:
        name = getString(R.string.home_activity_tab_settings);
        break;
      default:
        name = tab.name();
        break;
    }

    return name;
  }

  @NonNull
  private Fragment getFragmentForTab(@NonNull HomeTab tab) {
    Fragment fragment;
    // Creates one fragment per tab on first use and caches it, so switching back reuses the same
    // instance; a tab with no factory throws.
    if (fragments.get(tab.name()) != null) {
      fragment = fragments.get(tab.name());
    } else {
      switch (tab) {
        case PROFILE:
          fragment = createProfileFragment();
          break;
        case SETTINGS:
          fragment = createSettingsFragment();
          break;
        default:
          throw new IllegalStateException("Cannot create fragment for invalid tab");
      }
      fragments.put(tab.name(), fragment);
    }

    return fragment;
  }

  @NonNull
  private ProfileFragment createProfileFragment() {
    // The listener is attached at creation, so the cached fragment keeps it across tab switches.
    ProfileFragment fragment = new ProfileFragment();
    fragment.setGalleryEventListener(profileFragmentEventListener);
    return fragment;
  }

  @NonNull
  private SettingsFragment createSettingsFragment() {
    SettingsFragment fragment = new SettingsFragment();
    fragment.setEventListener(settingsEventListener);
    return fragment;
  }

  /**
   * Launches the camera activity.
   */
  private void showCameraActivity() {
    Intent intent = new Intent(this, RecorderActivity.class);
    startActivity(intent);
  }

  private void updateTabBarUi(HomeTab tab) {
    // Both buttons are redrawn on every switch: the active tab's icon gets the theme color and the
    // other a fixed grey.
    int activeIconColor = getResources().getColor(R.color.main_theme_color);
    int inactiveIconColor = Color.parseColor("#AAB5BB");

    profileButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_gallery_normal_b));
    profileButton.setColorFilter(tab == HomeTab.PROFILE ? activeIconColor : inactiveIconColor);

    settingsButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_b));
    settingsButton.setColorFilter(tab == HomeTab.SETTINGS ? activeIconColor : inactiveIconColor);
  }

  //
  // Dialogs
  //

  private void showAttachCameraDialog() {
    // The themed context gives the dialog the app's no-action-bar style.
    Context context = new ContextThemeWrapper(this, R.style.AppTheme_NoActionBar);
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    alertDialogBuilder.setTitle(R.string.attach_camera_dialog_title);
    alertDialogBuilder.setMessage(R.string.attach_camera_dialog_message);
    alertDialogBuilder.setPositiveButton(
        R.string.attach_camera_dialog_button_buy,
        (dialog, which) -> {
          SegmentEventTracker.track(this, "Buy it button tapped");

          dialog.dismiss();
          // Posted to the main handler so the browser intent starts after the dismiss call
          // returns.
          mainHandler.post(
              () -> {
                String url = "http://www.camera-shop.example";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
              });
        });

    alertDialogBuilder.setNegativeButton(
        R.string.dialogs_button_cancel,
        (dialog, which) -> {
          dialog.dismiss();
        });

    // Button colors are set in the show listener because the dialog's buttons exist only once it
    // is shown.
    AlertDialog alert = alertDialogBuilder.create();
    alert.setOnShowListener(
        dialogInterface -> {
          alert
              .getButton(DialogInterface.BUTTON_NEGATIVE)
              .setTextColor(getResources().getColor(R.color.dialog_button_color));
          alert
              .getButton(DialogInterface.BUTTON_POSITIVE)
              .setTextColor(getResources().getColor(R.color.dialog_button_color));
        });
    alert.show();

    // Kept weakly so a camera connection can dismiss it.
    cameraDialog = new WeakReference<>(alert);
  }

  private void showUpgradeAndroidDialog() {
    Context context = new ContextThemeWrapper(this, R.style.AppTheme_NoActionBar);
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    alertDialogBuilder.setTitle(R.string.upgrade_android_dialog_title);
    alertDialogBuilder.setMessage(R.string.upgrade_android_dialog_message);
    alertDialogBuilder.setPositiveButton(
        R.string.dialogs_button_ok,
        (dialog, which) -> {
          dialog.dismiss();
        });

    AlertDialog alert = alertDialogBuilder.create();
    alert.setOnShowListener(
        dialogInterface -> {
          alert
              .getButton(DialogInterface.BUTTON_NEGATIVE)
              .setTextColor(getResources().getColor(R.color.dialog_button_color));
          alert
              .getButton(DialogInterface.BUTTON_POSITIVE)
              .setTextColor(getResources().getColor(R.color.dialog_button_color));
        });
    alert.show();

    // Stored in the same slot, so a camera connection also dismisses this dialog.
    cameraDialog = new WeakReference<>(alert);
  }

  private void showDisableRotationLockDialog() {
    Context context = new ContextThemeWrapper(this, R.style.AppTheme_NoActionBar);
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    alertDialogBuilder.setTitle(R.string.orientation_lock_dialog_title);
    alertDialogBuilder.setMessage(R.string.orientation_lock_dialog_message);
    alertDialogBuilder.setPositiveButton(
        R.string.dialogs_button_ok,
        (dialog, which) -> {
          dialog.dismiss();
        });

    AlertDialog alert = alertDialogBuilder.create();
    alert.setOnShowListener(
        dialogInterface -> {
          alert
              .getButton(DialogInterface.BUTTON_NEGATIVE)
              .setTextColor(getResources().getColor(R.color.dialog_button_color));
          alert
              .getButton(DialogInterface.BUTTON_POSITIVE)
              .setTextColor(getResources().getColor(R.color.dialog_button_color));
        });
    // Not stored in cameraDialog, so a camera connection leaves it open.
    alert.show();
  }

  /**
   * Hiding ignores the texts; showing through this overload uses fixed English texts rather than
   * string resources.
   */
  private void setLoadingSpinnerVisible(boolean visible) {
    setLoadingSpinnerVisible(
        visible, "In Progress", "Please wait...", false /* isProgress */, null);
  }

  private void setLoadingSpinnerVisible(
      boolean visible,
      int titleResId,
      int messageResId,
      boolean isProgress,
      @Nullable DialogInterface.OnCancelListener onCancelListener) {
    // Resolves both resource IDs and defers to the String overload.
    String title = getResources().getString(titleResId);
    String message = getResources().getString(messageResId);
    setLoadingSpinnerVisible(visible, title, message, isProgress, onCancelListener);
  }

  private void setLoadingSpinnerVisible(
      boolean visible,
      String title,
      String message,
      boolean isProgress,
      @Nullable DialogInterface.OnCancelListener onCancelListener) {
    // Only the hidden-to-shown and shown-to-hidden changes act; a call that asks for the current
    // state does nothing.
    if (visible && loadingIndicator == null) {
      Context context = new ContextThemeWrapper(this, R.style.AppTheme_NoActionBar);
      loadingIndicator = new ProgressDialog(context);
      loadingIndicator.setTitle(title);
      loadingIndicator.setMessage(message);
      // Not cancelable by back or outside touch; with a listener, the negative button is the only
      // way out, and it passes the dialog to the listener.
      loadingIndicator.setCancelable(false);
      if (onCancelListener != null) {
        String cancelTitle = getResources().getString(R.string.dialogs_button_cancel);
        loadingIndicator.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            cancelTitle,
            (dialogInterface, i) -> {
              Log.d(TAG, "Cancelled");
              onCancelListener.onCancel(loadingIndicator);
            });
      }

      // Progress mode uses a horizontal bar from 0 to 100 that the download callback fills.
      if (isProgress) {
        loadingIndicator.setIndeterminate(false);
        loadingIndicator.setMax(100);
        loadingIndicator.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loadingIndicator.setProgress(0);
      }

      loadingIndicator.show();
    } else if (!visible && loadingIndicator != null) {
      loadingIndicator.dismiss();
      // Nulling lets the next show build a new dialog with new texts.
      loadingIndicator = null;
    }
  }

  /**
   * Opens a media item hosted on Firebase.
   *
   * @param sharedMediaId ID of the item on Firebase.
   */
  private void openSharedMediaItem(String sharedMediaId) {
    // The download starts first and its task is captured by the cancel button; the dialog shown
    // below covers it until the completion callback hides it.
    FileDownloadTask downloadTask =
        FirebaseUtils.fetchSharedMediaItem(
            this,
            sharedMediaId,
            (downloadedFile, error) -> {
              setLoadingSpinnerVisible(false);

              if (downloadedFile != null && error == null) {
                SystemGalleryItem galleryItem =
                    SystemGalleryScanner.systemGalleryItemForFile(this, downloadedFile);
                // A downloaded file that the scanner can't map to a gallery item is deleted and an
                // error toast is shown.
                if (galleryItem == null) {
                  downloadedFile.delete();
                  Toast.makeText(
                          this,
                          R.string.home_activity_error_message_error_opening_shared_file,
                          Toast.LENGTH_SHORT)
                      .show();
                } else {
                  // The event name depends on media type; any type other than IMAGE is tracked as
                  // a video.
                  if (galleryItem.getType() == SystemGalleryItem.MediaType.IMAGE) {
                    SegmentEventTracker.track(this, "Saved photo from deeplink");
                  } else {
                    SegmentEventTracker.track(this, "Saved video from deeplink");
                  }
                  GalleryUtils.openSystemGalleryItem(this, galleryItem);
                }
              } else {
                Log.e(TAG, error);
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
              }
            },
            fractionFinished -> {
              // fractionFinished runs from 0 to 1; e.g. 0.375 sets progress to 37 after the int
              // cast and logs "37.50%".
              if (loadingIndicator != null) {
                loadingIndicator.setProgress((int) (fractionFinished * 100));
              }

              Log.d(
                  TAG,
                  "Finished download: " + String.format("%.2f", fractionFinished * 100) + "%");
            });

    setLoadingSpinnerVisible(
        true,
        R.string.dialogs_title_in_progress,
        R.string.dialogs_message_downloading_item,
        true /* isProgress */,
        (dialogInterface) -> {
          // Cancelling stops the captured download task, checked for null first.
          if (downloadTask != null) {
            downloadTask.cancel();
          }
        });
  }

  private boolean isAutoRotationEnabled() {
    // A missing setting reads as 0; only the value 1 counts as auto-rotation on.
    int status =
        Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);

    return status == 1;
  }

  /**
   * Called only from switchToTab after a real change, so taps on the active tab send no event.
   */
  private void trackTabInSegment(HomeTab tab) {
    switch (tab) {
      case PROFILE:
        SegmentEventTracker.track(this, "Gallery tab tapped");
        break;
      case SETTINGS:
        SegmentEventTracker.track(this, "Settings tab tapped");
        break;
    }
  }

  private String stringByRemovingSpecialChars(String strings){
    // The pattern only decides whether anything is removed, and the removal covers just - + . ^ :
    // and comma; e.g. "SM-G930F" gives "SMG930F", while "Pixel 3" is returned as is.
    String patternRegex = "[^a-z0-9 ]";
    Pattern pattern = Pattern.compile(patternRegex, Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(strings);
    return matcher.find() ? strings.replaceAll(("[\\-\\+\\.\\^:,]"),"") : strings;
  }

  /**
   * Tabs shown in the container; their enum names key the fragment cache.
   */
  private enum HomeTab {
    PROFILE,
    SETTINGS,
  }
}
