package com.taldarel.lyfieview.ui.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldarel.lyfieview.R;

/**
 * Binds GalleryFragment's grid, date header and select-all views, the grid's item click and the
 * select-all click. unbind() undoes all of it.
 */
public class GalleryFragment_ViewBinding<T extends GalleryFragment> implements Unbinder {
  protected T target;

  private View galleryGridViewView;

  private View btnSelectAllLayoutView;

  @UiThread
  public GalleryFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.gallery_gridview, "field 'galleryGridView' and method 'onGalleryItemClick'");
    target.galleryGridView = Utils.castView(view, R.id.gallery_gridview, "field 'galleryGridView'", GridView.class);
    galleryGridViewView = view;
    // Item clicks are not debounced; every tap reaches the handler.
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onGalleryItemClick(p0, p1, p2, p3);
      }
    });
    target.galleyDateGroup = Utils.findRequiredViewAsType(source, R.id.gallery_date_group_container, "field 'galleyDateGroup'", LinearLayout.class);
    target.txtDateGroup = Utils.findRequiredViewAsType(source, R.id.txt_gallery_date_group, "field 'txtDateGroup'", TextView.class);
    target.imgSelectAll = Utils.findRequiredViewAsType(source, R.id.img_select_all, "field 'imgSelectAll'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_select_all_layout, "method 'onSelectAllButtonClick'");
    btnSelectAllLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectAllButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.galleryGridView = null;
    target.galleyDateGroup = null;
    target.txtDateGroup = null;
    target.imgSelectAll = null;

    ((AdapterView<?>) galleryGridViewView).setOnItemClickListener(null);
    galleryGridViewView = null;
    btnSelectAllLayoutView.setOnClickListener(null);
    btnSelectAllLayoutView = null;

    this.target = null;
  }
}
