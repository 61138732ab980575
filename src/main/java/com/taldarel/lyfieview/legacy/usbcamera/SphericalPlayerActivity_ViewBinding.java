/*
 * Connects the views of an inflated layout to fields of a SphericalPlayerActivity, routes clicks
 * on thirteen views to the activity's handler methods, and undoes both on request. The constructor
 * looks up each view by resource id in source, casts it where the target has a typed field, and
 * stores it on the target. For each clickable view it also keeps the untyped view in a private
 * field and installs a debouncing listener that calls the matching target method. unbind clears
 * every target field, detaches every stored listener and nulls target, so each binding can be
 * released once and a second call throws.
 */
package com.taldarel.lyfieview.legacy.usbcamera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.legacy.player.SphericalMediaPlayer;

public class SphericalPlayerActivity_ViewBinding<T extends SphericalPlayerActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind reads null here as the sign that the bindings
   * were already released.
   */
  protected T target;

  /**
   * Raw clickable views are kept only so unbind can detach their listeners. Some of them, such as
   * the cardboard or share button, have no field on the target at all.
   */
  private View playPauseButtonView;

  private View editButtonView;

  private View filterButtonView;

  private View layoutTouchView;

  private View layoutMotionView;

  private View currentViewModeLayoutView;

  private View cardboardButtonView;

  private View littlePlanetButtonView;

  private View globeButtonView;

  private View sphericalButtonView;

  private View flatButtonView;

  private View shareButtonView;

  private View deleteButtonView;

  /**
   * Every lookup is a required one, so a layout that lacks any of these ids makes construction
   * fail instead of leaving a field null; the description string names the field or method
   * involved in that error.
   */
  @UiThread
  public SphericalPlayerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Scratch variable reused for each clickable view: look it up once, cast it into the target
    // field if there is one, keep it for unbind, then attach its listener.
    View view;
    target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.spherical_video_player, "field 'videoPlayer'", SphericalMediaPlayer.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
    // Lookup and cast are split here, unlike the plain fields, so the untyped view is still at
    // hand to store and to receive the click listener.
    view = Utils.findRequiredView(source, R.id.play_pause_button, "field 'playPauseButton' and method 'onPlayPauseClick'");
    target.playPauseButton = Utils.castView(view, R.id.play_pause_button, "field 'playPauseButton'", ImageView.class);
    playPauseButtonView = view;
    // ButterKnife's debouncing listener drops a click that arrives while an earlier one is still
    // being handled, so a quick double tap reaches onPlayPauseClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Uses the constructor's final parameter captured by the anonymous class, not this.target,
        // so the call does not depend on the binding's own field.
        target.onPlayPauseClick();
      }
    });
    target.currentTimeTextView = Utils.findRequiredViewAsType(source, R.id.current_time, "field 'currentTimeTextView'", TextView.class);
    target.durationTextView = Utils.findRequiredViewAsType(source, R.id.duration, "field 'durationTextView'", TextView.class);
    target.mLinearLayoutBack = Utils.findRequiredViewAsType(source, R.id.layout_back, "field 'mLinearLayoutBack'", LinearLayout.class);
    target.mImageViewBack = Utils.findRequiredViewAsType(source, R.id.imageView_back, "field 'mImageViewBack'", ImageView.class);
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'bottomBar'", LinearLayout.class);
    // Plain fields follow the find-and-cast path only: no listener is attached and nothing is kept
    // besides the reference on the target.
    target.bottomControls = Utils.findRequiredViewAsType(source, R.id.bottom_controls_layer, "field 'bottomControls'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.edit_button, "field 'editButton' and method 'onEditButtonClick'");
    target.editButton = Utils.castView(view, R.id.edit_button, "field 'editButton'", LinearLayout.class);
    editButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_button, "field 'filterButton' and method 'onFilterButtonClick'");
    target.filterButton = Utils.castView(view, R.id.filter_button, "field 'filterButton'", LinearLayout.class);
    filterButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterButtonClick();
      }
    });
    target.uiControls = Utils.findRequiredViewAsType(source, R.id.ui_controls, "field 'uiControls'", RelativeLayout.class);
    target.mIconIndication = Utils.findRequiredViewAsType(source, R.id.img_indication, "field 'mIconIndication'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_touch, "field 'mLinearLayoutTouch' and method 'onLayoutTouchClick'");
    target.mLinearLayoutTouch = Utils.castView(view, R.id.layout_touch, "field 'mLinearLayoutTouch'", LinearLayout.class);
    layoutTouchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLayoutTouchClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_motion, "field 'mLinearLayoutMotion' and method 'onLayoutMotionClick'");
    target.mLinearLayoutMotion = Utils.castView(view, R.id.layout_motion, "field 'mLinearLayoutMotion'", LinearLayout.class);
    layoutMotionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLayoutMotionClick();
      }
    });
    target.mImageViewTouch = Utils.findRequiredViewAsType(source, R.id.touch_icon, "field 'mImageViewTouch'", ImageView.class);
    target.mImageViewMotion = Utils.findRequiredViewAsType(source, R.id.motion_icon, "field 'mImageViewMotion'", ImageView.class);
    target.mLayoutViewModes = Utils.findRequiredViewAsType(source, R.id.switching_view_mode_layout, "field 'mLayoutViewModes'", LinearLayout.class);
    target.mImgCurrentViewMode = Utils.findRequiredViewAsType(source, R.id.img_current_view_mode, "field 'mImgCurrentViewMode'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.current_view_mode_layout, "field 'mCurrentViewModeLayout' and method 'onCurrentViewModeButtonClick'");
    target.mCurrentViewModeLayout = Utils.castView(view, R.id.current_view_mode_layout, "field 'mCurrentViewModeLayout'", LinearLayout.class);
    currentViewModeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCurrentViewModeButtonClick();
      }
    });
    target.mFlatViewerLayout = Utils.findRequiredViewAsType(source, R.id.flat_viewer_layout, "field 'mFlatViewerLayout'", RelativeLayout.class);
    target.mImgFlatViewer = Utils.findRequiredViewAsType(source, R.id.img_flat, "field 'mImgFlatViewer'", ImageView.class);
    target.mVideoFlat = Utils.findRequiredViewAsType(source, R.id.video_flat, "field 'mVideoFlat'", VideoView.class);
    // From here on the views get no target field, only a click handler; the stored view exists
    // purely so unbind can remove that handler.
    view = Utils.findRequiredView(source, R.id.btn_cardboard, "method 'onLayoutCardboardClick'");
    cardboardButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLayoutCardboardClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_little_planet, "method 'onLittlePlanetButtonClick'");
    littlePlanetButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLittlePlanetButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_globe, "method 'onGlobeButtonClick'");
    globeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGlobeButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_spherical, "method 'onSphericalButtonClick'");
    sphericalButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSphericalButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_flat, "method 'onFlatButtonClick'");
    flatButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlatButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_button, "method 'onShareButtonClick'");
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_button, "method 'onDeleteButtonClick'");
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteButtonClick();
      }
    });
  }

  /**
   * Must run on the binding that did the constructor's work. It clears the activity's view fields
   * first, then each listener, and clears target last.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a repeated unbind; without it the calls below would dereference fields
    // already set to null and fail less clearly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the activity's view fields means the activity no longer holds references to the
    // released layout after teardown.
    target.videoPlayer = null;
    target.seekBar = null;
    target.playPauseButton = null;
    target.currentTimeTextView = null;
    target.durationTextView = null;
    target.mLinearLayoutBack = null;
    target.mImageViewBack = null;
    target.bottomBar = null;
    target.bottomControls = null;
    target.editButton = null;
    target.filterButton = null;
    target.uiControls = null;
    target.mIconIndication = null;
    target.mLinearLayoutTouch = null;
    target.mLinearLayoutMotion = null;
    target.mImageViewTouch = null;
    target.mImageViewMotion = null;
    target.mLayoutViewModes = null;
    target.mImgCurrentViewMode = null;
    target.mCurrentViewModeLayout = null;
    target.mFlatViewerLayout = null;
    target.mImgFlatViewer = null;
    target.mVideoFlat = null;

    // Each listener is removed before its view reference is dropped, because once the field is
    // null the view can no longer be reached to detach the listener that points back at the
    // target.
    playPauseButtonView.setOnClickListener(null);
    playPauseButtonView = null;
    editButtonView.setOnClickListener(null);
    editButtonView = null;
    filterButtonView.setOnClickListener(null);
    filterButtonView = null;
    layoutTouchView.setOnClickListener(null);
    layoutTouchView = null;
    layoutMotionView.setOnClickListener(null);
    layoutMotionView = null;
    currentViewModeLayoutView.setOnClickListener(null);
    currentViewModeLayoutView = null;
    cardboardButtonView.setOnClickListener(null);
    cardboardButtonView = null;
    littlePlanetButtonView.setOnClickListener(null);
    littlePlanetButtonView = null;
    globeButtonView.setOnClickListener(null);
    globeButtonView = null;
    sphericalButtonView.setOnClickListener(null);
    sphericalButtonView = null;
    flatButtonView.setOnClickListener(null);
    flatButtonView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;

    // Cleared last, so that a second unbind call trips the guard above.
    this.target = null;
  }
}
