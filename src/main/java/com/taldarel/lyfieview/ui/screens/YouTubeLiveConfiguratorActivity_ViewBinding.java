package com.taldarel.lyfieview.ui.screens;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taldarel.lyfieview.R;

/**
 * Binds the configurator's web view. unbind() clears it.
 */
public class YouTubeLiveConfiguratorActivity_ViewBinding<T extends YouTubeLiveConfiguratorActivity> implements Unbinder {
  protected T target;

  @UiThread
  public YouTubeLiveConfiguratorActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView = null;

    this.target = null;
  }
}
