package com.taldarel.lyfieview.ui.screens;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldarel.lyfieview.R;

/**
 * Binds the image view and the full-screen click when constructed. unbind clears both.
 */
public class FlatImageViewer_ViewBinding<T extends FlatImageViewer> implements Unbinder {
    protected T target;

    private View fullScreenView;

    @UiThread
    public FlatImageViewer_ViewBinding(final T target, View source) {
        this.target = target;

        target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
        fullScreenView = Utils.findRequiredView(source, R.id.layout_full_screen, "method 'onFullscreenClick'");
        fullScreenView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.onFullscreenClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.imageView = null;
        fullScreenView.setOnClickListener(null);
        fullScreenView = null;

        this.target = null;
    }
}
