/*
 * Connects a HomeActivity to its inflated layout. The constructor finds views by id, stores the
 * profile button, settings button and container in the activity's fields, and attaches debounced
 * click listeners that call the activity's three click handlers. unbind undoes this by clearing
 * those fields and listeners, and it works only once, because a second call finds target null and
 * throws.
 */
package com.taldarel.lyfieview.ui.screens.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldarel.lyfieview.R;

public class HomeActivity_ViewBinding<T extends HomeActivity> implements Unbinder {
  /**
   * The three clickable views are kept here so that unbind can detach their listeners. The camera
   * button has no field in the activity, so this is its only stored reference.
   */
  private View view2131951911;

  private View view2131951912;

  private View view2131951913;

  protected T target;

  @UiThread
  public HomeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup is required and throws if the id is missing from the layout, so a layout change
    // fails here at bind time rather than later on a click.
    view = Utils.findRequiredView(source, R.id.profile_button, "field 'profileButton' and method 'onProfileClick'");
    target.profileButton = Utils.castView(view, R.id.profile_button, "field 'profileButton'", ImageButton.class);
    view2131951911 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_button, "field 'settingsButton' and method 'onSettingsClick'");
    target.settingsButton = Utils.castView(view, R.id.settings_button, "field 'settingsButton'", ImageButton.class);
    view2131951912 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingsClick();
      }
    });
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragmentContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.camera_button, "method 'onCameraClick'");
    view2131951913 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, which would otherwise try to detach listeners from views
    // that have already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.profileButton = null;
    target.settingsButton = null;
    target.fragmentContainer = null;

    view2131951911.setOnClickListener(null);
    view2131951911 = null;
    view2131951912.setOnClickListener(null);
    view2131951912 = null;
    view2131951913.setOnClickListener(null);
    view2131951913 = null;

    this.target = null;
  }
}
