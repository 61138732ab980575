/*
 * Connects a FullSharingDialog to the views under a root view: the grid, youtube row, title and
 * share-through container go into the dialog's fields, and the youtube and facebook rows get
 * debouncing click listeners that call onYouTubeClick and onFacebookClick. unbind clears all four
 * fields, both listeners and the target, and a second call throws IllegalStateException.
 */
package com.taldarel.lyfieview.ui.screens.fullsharing;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldarel.lyfieview.R;

public class FullSharingDialog_ViewBinding<T extends FullSharingDialog> implements Unbinder {
  protected T target;

  /**
   * Held apart from the target's field so unbind can still detach the listener after nulling
   * youtubeLayout.
   */
  private View youtubeLayoutView;

  private View facebookLayoutView;

  @UiThread
  public FullSharingDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.otherAppsGridView = Utils.findRequiredViewAsType(source, R.id.third_party_apps, "field 'otherAppsGridView'", HorizontalGridView.class);
    // The youtube row is both a bound field and a click source, so it is looked up once here and
    // cast on the next line.
    view = Utils.findRequiredView(source, R.id.youtube_layout, "field 'youtubeLayout' and method 'onYouTubeClick'");
    // castView checks that the found view is a LinearLayout, and the description names the field
    // in its error.
    target.youtubeLayout = Utils.castView(view, R.id.youtube_layout, "field 'youtubeLayout'", LinearLayout.class);
    youtubeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYouTubeClick();
      }
    });
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    target.shareThroughContainer = Utils.findRequiredViewAsType(source, R.id.share_through_container, "field 'shareThroughContainer'", LinearLayout.class);
    // The facebook row is looked up only for its click listener and is stored in no field of the
    // dialog.
    view = Utils.findRequiredView(source, R.id.facebook_layout, "method 'onFacebookClick'");
    facebookLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFacebookClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.otherAppsGridView = null;
    target.youtubeLayout = null;
    target.txtTitle = null;
    target.shareThroughContainer = null;

    youtubeLayoutView.setOnClickListener(null);
    youtubeLayoutView = null;
    facebookLayoutView.setOnClickListener(null);
    facebookLayoutView = null;

    this.target = null;
  }
}
