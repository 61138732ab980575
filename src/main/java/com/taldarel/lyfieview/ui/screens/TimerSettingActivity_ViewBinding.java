package com.taldarel.lyfieview.ui.screens;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldarel.lyfieview.R;

/**
 * Binds the three timer checkboxes and sends the clicks of the three rows to onViewClicked.
 * unbind() undoes all of it.
 */
public class TimerSettingActivity_ViewBinding<T extends TimerSettingActivity> implements Unbinder {
  protected T target;

  private View minTimerLayoutView;

  private View defaultTimerLayoutView;

  private View maxTimerLayoutView;

  @UiThread
  public TimerSettingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.minTimerCheckbox = Utils.findRequiredViewAsType(source, R.id.min_timer_checkbox, "field 'minTimerCheckbox'", CheckBox.class);
    target.defaultTimerCheckbox = Utils.findRequiredViewAsType(source, R.id.default_timer_checkbox, "field 'defaultTimerCheckbox'", CheckBox.class);
    target.maxTimerCheckbox = Utils.findRequiredViewAsType(source, R.id.max_timer_checkbox, "field 'maxTimerCheckbox'", CheckBox.class);
    // All three rows share one handler, which tells them apart by the clicked view's id.
    view = Utils.findRequiredView(source, R.id.min_timer_layout, "method 'onViewClicked'");
    minTimerLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.default_timer_layout, "method 'onViewClicked'");
    defaultTimerLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.max_timer_layout, "method 'onViewClicked'");
    maxTimerLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.minTimerCheckbox = null;
    target.defaultTimerCheckbox = null;
    target.maxTimerCheckbox = null;

    minTimerLayoutView.setOnClickListener(null);
    minTimerLayoutView = null;
    defaultTimerLayoutView.setOnClickListener(null);
    defaultTimerLayoutView = null;
    maxTimerLayoutView.setOnClickListener(null);
    maxTimerLayoutView = null;

    this.target = null;
  }
}
