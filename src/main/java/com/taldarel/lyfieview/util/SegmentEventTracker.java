/*
 * Holds the analytics event names and property strings used across the app and sends events
 * through the Segment Analytics instance for a Context. Callers pass one of the EVENT_ constants
 * to track(), with or without a Properties object. trackChooseFilterSample instead builds the
 * event name from a filter's display title.
 */
package com.taldarel.lyfieview.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.taldarel.lyfieview.R;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

/**
 * Only static members; each call looks up the Analytics instance for the given context instead of
 * keeping one.
 */
public class SegmentEventTracker {
  // Event list...
  //Home page
  public static final String EVENT_HOME_GALLERY_TAB_OPENED = "Gallery tab tapped";
  /**
   * The string value, not the constant name, is what gets recorded, so editing the text changes
   * the event name in the collected data.
   */
  public static final String EVENT_HOME_CAMERA_BUTTON_TAPPED = "Camera tab button tapped";
  public static final String EVENT_HOME_SETTING_TAB_OPENED = "Settings tab tapped";
  //Setting page
  public static final String EVENT_SETTING_FB_SHARE_AFTER_CAPTURE_OPTION_ON = "Setting logo FB share after capture ON selected";
  /**
   * ON and OFF are sent as separate events rather than one event with a property.
   */
  public static final String EVENT_SETTING_FB_SHARE_AFTER_CAPTURE_OPTION_OFF = "Setting logo FB share after capture OFF selected";
  public static final String EVENT_SETTING_LOGO_INSERTION_OPTION_ON = "Setting logo insertion ON selected";
  public static final String EVENT_SETTING_LOGO_INSERTION_OPTION_OFF = "Setting logo insertion OFF selected";
  //FB sharing
  public static final String EVENT_DO_NOT_SHOW_FB_SHARING_POPUP_SELECTED = "Don't show Facebook sharing popup selected";
  /**
   * Plain names; any properties sent with them come from the caller through the three-argument
   * track().
   */
  public static final String EVENT_FB_SHARING_POST_BUTTON_TAPPED = "Facebook sharing post button tapped";
  //FB sharing photo thumbnail
  public static final String EVENT_FB_SHARE_PHOTO_FILTERED = "Share to Facebook after adding filter";
  //Recorder page
  public static final String EVENT_START_BUTTON_TAPPED = "Start button tapped";
  public static final String EVENT_BUY_IT_BUTTON_TAPPED = "Buy it button tapped";
  public static final String EVENT_RECORDER_CAMERA_BUTTON_TAPPED = "Camera button tapped";
  //Thumbnail list tabs
  public static final String EVENT_VIDEO_TAB_TAPPED = "Video tab tapped";
  /**
   * One event per thumbnail tab, so tabs are told apart by name alone.
   */
  public static final String EVENT_PHOTO_TAB_TAPPED = "Photo tab tapped";
  public static final String EVENT_LIVE_TAB_TAPPED = "Live tab tapped";
  //Video or photo frame
  public static final String EVENT_DELETED_BUTTON_TAPPED = "Delete button tapped";
  /**
   * Each share target has its own event name instead of a shared event with a target property.
   */
  public static final String EVENT_EDIT_BUTTON_TAPPED = "Edit button tapped";
  public static final String EVENT_FB_SHARE_BUTTON_TAPPED = "Facebook share button tapped";
  public static final String EVENT_YOUTUBE_SHARE_BUTTON_TAPPED = "Youtube share button tapped";
  public static final String EVENT_SHARE_BUTTON_TAPPED = "Share button tapped";
  public static final String EVENT_FLAT_VIEW_BUTTON_TAPPED = "Flat view button tapped";
  public static final String EVENT_CARDBOARD_VIEW_BUTTON_TAPPED = "Cardboard view button tapped";
  public static final String EVENT_SHARE_VIA_OTHER_APP_BUTTON_TAPPED = "Share via other app button tapped";
  //Sign in with FB
  public static final String EVENT_SIGN_IN_FB_BUTTON_TAPPED= "Sign in with Facebook button tapped";
  //Tap photo filter button
  public static final String EVENT_TAP_PHOTO_FILTER_BUTTON= "Tap the Filter bottom to go into filter screen";
  /**
   * The cancel and complete texts do not name the filter screen; only the constant names tie them
   * to it.
   */
  public static final String EVENT_TAP_PHOTO_FILTER_CANCEL_BUTTON = "Tap cancel button";
  public static final String EVENT_TAP_PHOTO_FILTER_COMPLETE_BUTTON = "Tap complete button";

  // Property list...
  //Recorder camera button
  public static final String PROPERTY_RECORDER_CAMERA_BUTTON_ACTION = "action";
  /**
   * PROPERTY_RECORDER_CAMERA_BUTTON_ACTION is a property key, and these five strings are values
   * for that key in a Properties object.
   */
  public static final String PROPERTY_RECORDER_CAMERA_BUTTON_ACTION_START_VIDEO = "Start video";
  public static final String PROPERTY_RECORDER_CAMERA_BUTTON_ACTION_STOP_VIDEO = "Stop video";
  public static final String PROPERTY_RECORDER_CAMERA_BUTTON_ACTION_START_COUNTDOWN= "Start countdown";
  public static final String PROPERTY_RECORDER_CAMERA_BUTTON_ACTION_STOP_COUNTDOWN= "Stop countdown";
  public static final String PROPERTY_RECORDER_CAMERA_BUTTON_ACTION_CAPTURE_PHOTO = "Capture photo";
  //Saved and captured media
  public static final String PROPERTY_VIDEO_SAVED_FROM_DEEP_LINK = "Saved video from deeplink";
  /**
   * Saved and captured media markers, one per media type and source.
   */
  public static final String PROPERTY_PHOTO_SAVED_FROM_DEEP_LINK = "Saved photo from deeplink";
  public static final String PROPERTY_VIDEO_CAPTURED = "Capturing video success";
  public static final String PROPERTY_PHOTO_CAPTURED = "Capturing photo success";
  //Tracking corrupted movie file and photo file
  public static final String PROPERTY_CORRUPTED_VIDEO_REMOVED = "Corrupted video has been removed";
  /**
   * Corrupted file markers, one per media type.
   */
  public static final String PROPERTY_CORRUPTED_PHOTO_REMOVED = "Corrupted photo has been removed";

  // Track without event property...
  public static void track(@NonNull Context context, @NonNull String event) {
    // Returns nothing, so a caller gets no sign of whether the event was delivered.
    Analytics.with(context).track(event);
  }

  // Track with event property...
  public static void track(@NonNull Context context, @NonNull String event, @NonNull Properties properties) {
    // Same as above, with the Properties object handed to the library as is.
    Analytics.with(context).track(event, properties);
  }


  // Track photo filter sample selection...
  public static void trackChooseFilterSample(@NonNull Context context, int filter) {
    // The sample titles are listed in the filter screen's order, "None" first.
    String selectName = context.getResources().getStringArray(R.array.list_photo_filter_sample)[filter];

    // Each filter becomes its own event name rather than a property. For example, 1 is sent as
    // "Choose filter Warm".
    Analytics.with(context).track("Choose filter "+selectName);
  }
}
