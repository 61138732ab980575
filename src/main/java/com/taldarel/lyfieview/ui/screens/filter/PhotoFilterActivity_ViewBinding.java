/*
 * Connects the annotated fields and click handlers of PhotoFilterActivity to the views under a
 * given root view, and undoes this in unbind. The constructor stores each found view on the target
 * and keeps every clicked view in its own field so that unbind can remove its listener. unbind
 * then clears all of these and can only run once.
 */
package com.taldarel.lyfieview.ui.screens.filter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.legacy.player.SphericalMediaPlayer;

public class PhotoFilterActivity_ViewBinding<T extends PhotoFilterActivity> implements Unbinder {
    /**
     * The activity whose fields are filled; unbind sets it to null, which marks the binding as
     * cleared.
     */
    protected T target;

    /**
     * Views that received click listeners, kept so unbind can detach them.
     */
    private View view2131951936;
    private View view2131951937;
    private View view2131951942;
    private View view2131951944;
    private View view2131951946;

    @UiThread
    public PhotoFilterActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with an exception naming the field when the id is missing
        // or the view has another type, so a layout lacking any of these views stops the binding.
        target.mediaPlayer = Utils.findRequiredViewAsType(source, R.id.spherical_video_player, "field 'mediaPlayer'", SphericalMediaPlayer.class);
        target.mLstSamples = Utils.findRequiredViewAsType(source, R.id.lst_filter_samples, "field 'mLstSamples'", RecyclerView.class);
        target.mAngleIndicator = Utils.findRequiredViewAsType(source, R.id.img_indication, "field 'mAngleIndicator'", ImageView.class);
        target.mImageViewTouch = Utils.findRequiredViewAsType(source, R.id.touch_icon, "field 'mImageViewTouch'", ImageView.class);
        target.mImageViewMotion = Utils.findRequiredViewAsType(source, R.id.motion_icon, "field 'mImageViewMotion'", ImageView.class);
        target.mImgPreviewMode = Utils.findRequiredViewAsType(source, R.id.img_preview_mode, "field 'mImgPreviewMode'", ImageView.class);
        target.mImgPlatPreview = Utils.findRequiredViewAsType(source, R.id.img_plat_preview, "field 'mImgPlatPreview'", ImageView.class);
        // Close and share both call onViewClicked, which tells them apart by view id.
        view = Utils.findRequiredView(source, R.id.close_button, "method 'onViewClicked'");
        view2131951936 = view;
        // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap runs
        // the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.share_button, "method 'onViewClicked'");
        view2131951937 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The three mode toggles call handlers that take no view argument.
        view = Utils.findRequiredView(source, R.id.layout_touch, "method 'onLayoutTouchClick'");
        view2131951942 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLayoutTouchClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_motion, "method 'onLayoutMotionClick'");
        view2131951944 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLayoutMotionClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_preview_mode, "method 'onLayoutPreviewModeClick'");
        view2131951946 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLayoutPreviewModeClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        // Nulling the view fields drops the activity's references to these views.
        target.mediaPlayer = null;
        target.mLstSamples = null;
        target.mAngleIndicator = null;
        target.mImageViewTouch = null;
        target.mImageViewMotion = null;
        target.mImgPreviewMode = null;
        target.mImgPlatPreview = null;

        // Detaching each listener stops later clicks from calling into the activity after
        // unbinding.
        view2131951936.setOnClickListener(null);
        view2131951936 = null;
        view2131951937.setOnClickListener(null);
        view2131951937 = null;
        view2131951942.setOnClickListener(null);
        view2131951942 = null;
        view2131951944.setOnClickListener(null);
        view2131951944 = null;
        view2131951946.setOnClickListener(null);
        view2131951946 = null;

        this.target = null;
    }
}
