/*
 * Binds a CameraView's texture-view field to the camera_texture_view child of the source view;
 * unbind clears that field and throws if called a second time.
 */
package com.taldarel.lyfieview.ui.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.legacy.widget.UVCCameraTextureView;

public class CameraView_ViewBinding<T extends CameraView> implements Unbinder {
  protected T target;

  @UiThread
  public CameraView_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a UVCCameraTextureView.
    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.camera_texture_view, "field 'mCameraView'", UVCCameraTextureView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCameraView = null;

    this.target = null;
  }
}
