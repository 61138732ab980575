/*
 * Connects FlatVideoViewer to its layout for ButterKnife. The constructor assigns the VideoView
 * field and routes clicks on the full-screen area to onFullscreenClick, and unbind reverses both.
 * The target and the click view are held only between construction and unbind, and a second unbind
 * throws.
 */
package com.taldarel.lyfieview.ui.screens;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldarel.lyfieview.R;

public class FlatVideoViewer_ViewBinding<T extends FlatVideoViewer> implements Unbinder {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    protected T target;

    private View fullScreenView;

    @UiThread
    public FlatVideoViewer_ViewBinding(final T target, View source) {
        this.target = target;

        // Fails with an exception naming the field if the view is missing or has another type, so
        // layout and field must stay in step.
        target.videoView = Utils.findRequiredViewAsType(source, R.id.video, "field 'videoView'", VideoView.class);
        fullScreenView = Utils.findRequiredView(source, R.id.layout_full_screen, "method 'onFullscreenClick'");
        // The debouncing listener ignores clicks that arrive before the previous click has been
        // handled, so a double tap cannot start the player twice.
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
        // Guards against a second unbind after the references have already been cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.videoView = null;
        // Removing the listener releases its reference to the target before the binding drops it.
        fullScreenView.setOnClickListener(null);
        fullScreenView = null;

        this.target = null;
    }
}
