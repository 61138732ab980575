/*
 * Connects ViewfinderSettingsActivity's annotated fields and click methods to the views of its
 * layout. The constructor finds the three checkboxes and the three row layouts in source, assigns
 * the checkboxes to the target's fields, and gives each row a listener that calls the matching
 * activity method. The row views are kept so unbind can detach their listeners and clear every
 * reference.
 */
package com.taldarel.lyfieview.ui.screens;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldarel.lyfieview.R;

public class ViewfinderSettingsActivity_ViewBinding<T extends ViewfinderSettingsActivity> implements Unbinder {
  protected T target;

  /**
   * The row views are held only so unbind can remove their click listeners.
   */
  private View view2131951999;

  private View view2131952002;

  private View view2131952005;

  @UiThread
  public ViewfinderSettingsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an exception naming the field when the id is missing or has the
    // wrong type.
    target.standardCheckbox = Utils.findRequiredViewAsType(source, R.id.standard_checkbox, "field 'standardCheckbox'", CheckBox.class);
    target.flatFullscreenCheckbox = Utils.findRequiredViewAsType(source, R.id.flatfullscreen_checkbox, "field 'flatFullscreenCheckbox'", CheckBox.class);
    target.flatPreviewCheckbox = Utils.findRequiredViewAsType(source, R.id.flatpreview_checkbox, "field 'flatPreviewCheckbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.standard_layout, "method 'onStandardButtonClick'");
    view2131951999 = view;
    // DebouncingOnClickListener ignores further clicks that come in right after one it has
    // accepted, so a fast double tap cannot fire the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStandardButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.flatfullscreen_layout, "method 'onFlatFullscreenButtonClick'");
    view2131952002 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlatFullscreenButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.flatpreview_layout, "method 'onFlatPreviewButtonClick'");
    view2131952005 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlatPreviewButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.standardCheckbox = null;
    target.flatFullscreenCheckbox = null;
    target.flatPreviewCheckbox = null;

    view2131951999.setOnClickListener(null);
    view2131951999 = null;
    view2131952002.setOnClickListener(null);
    view2131952002 = null;
    view2131952005.setOnClickListener(null);
    view2131952005 = null;

    // Clearing target marks the binding as released.
    this.target = null;
  }
}
