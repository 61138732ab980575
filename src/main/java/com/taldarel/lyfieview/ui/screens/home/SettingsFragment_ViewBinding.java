/*
 * Wires a SettingsFragment's widget fields and click handlers to views found in an inflated
 * layout, and tears that wiring down again. The constructor looks up each required view by
 * resource id, casts it where the target field has a narrower type, and stores it on the target.
 * For clickable views it also keeps its own reference, so the listener can be removed later. Every
 * listener is a debouncing click listener that forwards to a handler method on the target. After
 * the one allowed call to unbind, the target's bound fields are null and this object holds no
 * views; a second call throws.
 */
package com.taldarel.lyfieview.ui.screens.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldarel.lyfieview.R;

public class SettingsFragment_ViewBinding<T extends SettingsFragment> implements Unbinder {
  /**
   * The fragment receiving the bindings; set by the constructor and cleared by unbind, which
   * treats null here as a sign it already ran.
   */
  protected T target;

  /**
   * These views are kept only so unbind can detach their click listeners; for the five layouts
   * bound to a method alone, these fields are this object's only handle on them.
   */
  private View facebookPopupSwitchView;

  private View lyfieWatermarkSwitchView;

  private View youtubeLayoutView;

  private View facebookLayoutView;

  private View fpsLayoutView;

  private View timerLayoutView;

  private View viewfinderLayoutView;

  private View loadingScreenLayoutView;

  private View buyLyfieLayoutView;

  private View contactUsLayoutView;

  private View versionLayoutView;

  @UiThread
  public SettingsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.viewfinderIcon = Utils.findRequiredViewAsType(source, R.id.viewfinder_icon, "field 'viewfinderIcon'", ImageView.class);
    target.viewfinderSetting = Utils.findRequiredViewAsType(source, R.id.viewfinder_setting, "field 'viewfinderSetting'", TextView.class);
    // One local is reused for each view that needs both a field and a listener, so the same object
    // is cast for the field, kept for unbind and given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.facebook_popup_switch, "field 'facebookPopupSwitch' and method 'onFacebookPopupSwitch'");
    target.facebookPopupSwitch = Utils.castView(view, R.id.facebook_popup_switch, "field 'facebookPopupSwitch'", SwitchCompat.class);
    facebookPopupSwitchView = view;
    // A debouncing listener ignores rapid repeat clicks, so a quick double tap reaches the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam hands the clicked view to the handler as a SwitchCompat; the names passed in
        // are used only in its error message if the cast fails.
        target.onFacebookPopupSwitch(Utils.<SwitchCompat>castParam(p0, "doClick", 0, "onFacebookPopupSwitch", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.lyfie_watermark_switch, "field 'lyfieWatermarkSwitch' and method 'onLyfieWatermarkSwitch'");
    target.lyfieWatermarkSwitch = Utils.castView(view, R.id.lyfie_watermark_switch, "field 'lyfieWatermarkSwitch'", SwitchCompat.class);
    lyfieWatermarkSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLyfieWatermarkSwitch(Utils.<SwitchCompat>castParam(p0, "doClick", 0, "onLyfieWatermarkSwitch", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.youtube_layout, "field 'youtubeLayout' and method 'onYoutubeButtonClick'");
    target.youtubeLayout = Utils.castView(view, R.id.youtube_layout, "field 'youtubeLayout'", LinearLayout.class);
    youtubeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The layout handlers take no arguments, so the clicked view is dropped.
        target.onYoutubeButtonClick();
      }
    });
    target.youtubeDetailsLayout = Utils.findRequiredViewAsType(source, R.id.youtube_details_layout, "field 'youtubeDetailsLayout'", LinearLayout.class);
    target.youtubeEmail = Utils.findRequiredViewAsType(source, R.id.youtube_email, "field 'youtubeEmail'", TextView.class);
    view = Utils.findRequiredView(source, R.id.facebook_layout, "field 'facebookLayout' and method 'onFacebookButtonClick'");
    target.facebookLayout = Utils.castView(view, R.id.facebook_layout, "field 'facebookLayout'", LinearLayout.class);
    facebookLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFacebookButtonClick();
      }
    });
    target.facebookDetailsLayout = Utils.findRequiredViewAsType(source, R.id.facebook_details_layout, "field 'facebookDetailsLayout'", LinearLayout.class);
    target.facebookEmail = Utils.findRequiredViewAsType(source, R.id.facebook_email, "field 'facebookEmail'", TextView.class);
    target.version = Utils.findRequiredViewAsType(source, R.id.version_setting, "field 'version'", TextView.class);
    target.loadingScreenSetting = Utils.findRequiredViewAsType(source, R.id.loading_screen_setting, "field 'loadingScreenSetting'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fps_layout, "field 'mFpsLayout' and method 'onFpsClicked'");
    target.mFpsLayout = Utils.castView(view, R.id.fps_layout, "field 'mFpsLayout'", LinearLayout.class);
    fpsLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFpsClicked();
      }
    });
    target.mTxtFps = Utils.findRequiredViewAsType(source, R.id.fps_setting, "field 'mTxtFps'", TextView.class);
    // Divider lines are bound as plain View, so no cast step is needed.
    target.mFpsLine = Utils.findRequiredView(source, R.id.fps_divider_line, "field 'mFpsLine'");
    view = Utils.findRequiredView(source, R.id.timer_layout, "field 'mTimerLayout' and method 'onTimerClicked'");
    target.mTimerLayout = Utils.castView(view, R.id.timer_layout, "field 'mTimerLayout'", LinearLayout.class);
    timerLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimerClicked();
      }
    });
    target.mTimerLine = Utils.findRequiredView(source, R.id.timer_setting_divider, "field 'mTimerLine'");
    target.mTxtTimer = Utils.findRequiredViewAsType(source, R.id.timer_setting, "field 'mTxtTimer'", TextView.class);
    // This view and the four after it get a listener but no target field, so the local reference
    // stored next is the only way unbind can reach them.
    view = Utils.findRequiredView(source, R.id.viewfinder_layout, "method 'onViewfinderTypeButtonClick'");
    viewfinderLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewfinderTypeButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.loading_screen_layout, "method 'onLoadingScreenClicked'");
    loadingScreenLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoadingScreenClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_lyfie_layout, "method 'onBuyLyfieLayout'");
    buyLyfieLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuyLyfieLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_us_layout, "method 'onContactUsLayout'");
    contactUsLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContactUsLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.version_layout, "method 'onVersionLayoutClick'");
    versionLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVersionLayoutClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws here instead of failing later on a view field that is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the target's fields lets its views be released even while the fragment object
    // itself stays alive.
    target.viewfinderIcon = null;
    target.viewfinderSetting = null;
    target.facebookPopupSwitch = null;
    target.lyfieWatermarkSwitch = null;
    target.youtubeLayout = null;
    target.youtubeDetailsLayout = null;
    target.youtubeEmail = null;
    target.facebookLayout = null;
    target.facebookDetailsLayout = null;
    target.facebookEmail = null;
    target.version = null;
    target.loadingScreenSetting = null;
    target.mFpsLayout = null;
    target.mTxtFps = null;
    target.mFpsLine = null;
    target.mTimerLayout = null;
    target.mTimerLine = null;
    target.mTxtTimer = null;

    // Each listener is removed before its reference is dropped, because the anonymous listener
    // holds the target and would otherwise keep the fragment reachable from the view.
    facebookPopupSwitchView.setOnClickListener(null);
    facebookPopupSwitchView = null;
    lyfieWatermarkSwitchView.setOnClickListener(null);
    lyfieWatermarkSwitchView = null;
    youtubeLayoutView.setOnClickListener(null);
    youtubeLayoutView = null;
    facebookLayoutView.setOnClickListener(null);
    facebookLayoutView = null;
    fpsLayoutView.setOnClickListener(null);
    fpsLayoutView = null;
    timerLayoutView.setOnClickListener(null);
    timerLayoutView = null;
    viewfinderLayoutView.setOnClickListener(null);
    viewfinderLayoutView = null;
    loadingScreenLayoutView.setOnClickListener(null);
    loadingScreenLayoutView = null;
    buyLyfieLayoutView.setOnClickListener(null);
    buyLyfieLayoutView = null;
    contactUsLayoutView.setOnClickListener(null);
    contactUsLayoutView = null;
    versionLayoutView.setOnClickListener(null);
    versionLayoutView = null;

    // Cleared last so the null check at the top of unbind rejects any later call.
    this.target = null;
  }
}
