/*
 * Binds ProfileFragment's three layout fields to views found by id under the given root view, and
 * clears them again in unbind.
 */
package com.taldarel.lyfieview.ui.screens.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taldarel.lyfieview.R;
import com.mikhaellopez.circularimageview.CircularImageView;

public class ProfileFragment_ViewBinding<T extends ProfileFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ProfileFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing from the layout or the view is not of the
    // expected type.
    target.profileLayout = Utils.findRequiredViewAsType(source, R.id.profile_layout, "field 'profileLayout'", LinearLayout.class);
    target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarImageView'", CircularImageView.class);
    target.usernameTextView = Utils.findRequiredViewAsType(source, R.id.username, "field 'usernameTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already cleared and throws, so unbind must be called only once
    // per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.profileLayout = null;
    target.avatarImageView = null;
    target.usernameTextView = null;

    this.target = null;
  }
}
