/*
 * Connects a CustomShareDialog to the views under a root view: it stores the share RecyclerView in
 * the dialog's field and gives the two buttons debouncing click listeners that call
 * startStreamingButton and cancelSharing. unbind undoes all of this, and a second call finds a
 * null target and throws IllegalStateException.
 */
package com.taldarel.lyfieview.ui.screens.fullsharing;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldarel.lyfieview.R;

public class CustomShareDialog_ViewBinding<T extends CustomShareDialog> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach its click listener later.
   */
  private View btnStartStreamingView;

  private View btnCancelSharingView;

  @UiThread
  public CustomShareDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names the field in the error raised when the id is missing or has the
    // wrong type.
    target.recyclerViewShare = Utils.findRequiredViewAsType(source, R.id.recycler_view_share, "field 'recyclerViewShare'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_start_streaming, "method 'startStreamingButton'");
    btnStartStreamingView = view;
    // A debouncing listener drops rapid repeat taps, so one burst of clicks triggers the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startStreamingButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel_sharing, "method 'cancelSharing'");
    btnCancelSharingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelSharing();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target doubles as the already-unbound flag, because it is nulled at the end of this
    // method.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerViewShare = null;

    btnStartStreamingView.setOnClickListener(null);
    btnStartStreamingView = null;
    btnCancelSharingView.setOnClickListener(null);
    btnCancelSharingView = null;

    this.target = null;
  }
}
