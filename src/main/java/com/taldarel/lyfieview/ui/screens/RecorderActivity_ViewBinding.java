/*
 * Binds the views of a RecorderActivity layout to the activity's fields, wires fourteen buttons to
 * its click handlers, and undoes both on unbind. The constructor looks up each view by id in the
 * given source tree, checks its class and stores it in the target. For each clickable view it also
 * keeps the view in a private field and attaches a listener that calls the matching target method.
 * unbind can succeed only once after construction: it clears all target fields, detaches the
 * fourteen listeners through the kept views, and drops the target reference.
 */
package com.taldarel.lyfieview.ui.screens;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.ui.views.CameraView;
import com.taldarel.lyfieview.ui.views.RecordingOptionsView;

/**
 * Implements Unbinder so whoever builds this object can later call unbind. The type parameter lets
 * the same binding serve any subclass of RecorderActivity.
 */
public class RecorderActivity_ViewBinding<T extends RecorderActivity> implements Unbinder {
    /**
     * Non-null from construction until unbind succeeds. unbind uses null here to detect a second
     * call.
     */
    protected T target;
    /**
     * Each of these fourteen fields keeps one button that got a click listener, so unbind can
     * remove that listener. Their names do not say which button they hold, so match them by the
     * assignments in the constructor.
     */
    private View view2131951962;
    private View view2131951963;
    private View view2131951936;
    private View view2131951974;
    private View view2131951969;
    private View view2131951976;
    private View view2131951977;
    private View view2131951978;
    private View view2131951961;
    private View view2131951972;
    private View view2131951964;
    private View view2131951970;
    private View view2131951975;
    private View view2131951971;

    /**
     * Must run on the UI thread. A missing view or a view of the wrong class makes the ButterKnife
     * Utils call throw an IllegalStateException whose message quotes the description string. Any
     * fields assigned before that failure stay set on the target.
     */
    @UiThread
    public RecorderActivity_ViewBinding(final T target, View source) {
        this.target = target;
        // findRequiredViewAsType does the lookup and the cast in one step. It is used for views
        // that need only a field and no listener.
        target.cameraViewContainer = Utils.findRequiredViewAsType(source, R.id.camera_view_container, "field 'cameraViewContainer'", FrameLayout.class);
        target.headerView = Utils.findRequiredViewAsType(source, R.id.header, "field 'headerView'", RelativeLayout.class);
        target.cameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'cameraView'", CameraView.class);
        target.recordingProgress = Utils.findRequiredViewAsType(source, R.id.recording_progress, "field 'recordingProgress'", ProgressBar.class);
        target.countdownTimeTextView = Utils.findRequiredViewAsType(source, R.id.countdown_time, "field 'countdownTimeTextView'", TextView.class);
        // For clickable views the lookup and the cast are separate steps. This way the plain View
        // can be kept for unbind and also cast into the typed target field. The description names
        // both the field and the method, so a failure message points to either.
        View view = Utils.findRequiredView(source, R.id.close_button, "field 'closeButton' and method 'onCloseButtonClick'");
        target.closeButton = Utils.castView(view, R.id.close_button, "field 'closeButton'", ImageButton.class);
        this.view2131951936 = view;
        // In ButterKnife, DebouncingOnClickListener shares one enabled flag across all its
        // instances and re-enables it by posting to the main thread. So two quick taps, even on
        // different buttons, run only the first handler. The listener captures the final target
        // parameter, not this.target, so it keeps calling the activity until unbind removes it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onCloseButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.light_button, "field 'lightButton' and method 'onLightButtonClick'");
        target.lightButton = Utils.castView(view, R.id.light_button, "field 'lightButton'", ImageButton.class);
        this.view2131951961 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onLightButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.countdown_button, "field 'countdownButton' and method 'onCountdownButtonClick'");
        target.countdownButton = Utils.castView(view, R.id.countdown_button, "field 'countdownButton'", ImageButton.class);
        this.view2131951962 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onCountdownButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.duration_button, "field 'durationButton' and method 'onDurationButtonClick'");
        target.durationButton = Utils.castView(view, R.id.duration_button, "field 'durationButton'", ImageButton.class);
        this.view2131951963 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onDurationButtonClick();
            }
        });
        // Views with no handler, like this text view, are interleaved with the clickable ones. The
        // order affects only which missing view is reported first.
        target.recordingTimeTextView = Utils.findRequiredViewAsType(source, R.id.recording_time, "field 'recordingTimeTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.gallery_button, "field 'galleryButton' and method 'onGalleryButtonClick'");
        target.galleryButton = Utils.castView(view, R.id.gallery_button, "field 'galleryButton'", ImageButton.class);
        this.view2131951969 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onGalleryButtonClick();
            }
        });
        // The field and the handler share the name switchToLiveButton: the field holds the Button,
        // and the handler is a method on target. The photo, video and sign-in buttons below follow
        // the same pattern.
        view = Utils.findRequiredView(source, R.id.switch_to_live, "field 'switchToLiveButton' and method 'switchToLiveButton'");
        target.switchToLiveButton = Utils.castView(view, R.id.switch_to_live, "field 'switchToLiveButton'", Button.class);
        this.view2131951978 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.switchToLiveButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.switch_to_photo, "field 'switchToPhotoButton' and method 'switchToPhotoButton'");
        target.switchToPhotoButton = Utils.castView(view, R.id.switch_to_photo, "field 'switchToPhotoButton'", Button.class);
        this.view2131951976 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.switchToPhotoButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.switch_to_video, "field 'switchToVideoButton' and method 'switchToVideoButton'");
        target.switchToVideoButton = Utils.castView(view, R.id.switch_to_video, "field 'switchToVideoButton'", Button.class);
        this.view2131951977 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.switchToVideoButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.recorder_button, "field 'recorderButton' and method 'onRecorderButtonClick'");
        target.recorderButton = Utils.castView(view, R.id.recorder_button, "field 'recorderButton'", ImageButton.class);
        this.view2131951970 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onRecorderButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.sign_in_youtube_button, "field 'signInYoutubeButton' and method 'signInYoutubeButton'");
        target.signInYoutubeButton = Utils.castView(view, R.id.sign_in_youtube_button, "field 'signInYoutubeButton'", Button.class);
        this.view2131951971 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.signInYoutubeButton();
            }
        });
        // The image is bound as a field only and gets no listener.
        target.youtubeImage = Utils.findRequiredViewAsType(source, R.id.youtube_image, "field 'youtubeImage'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.switch_camera_button, "field 'switchCameraButton' and method 'onSwitchCameraButtonClick'");
        target.switchCameraButton = Utils.castView(view, R.id.switch_camera_button, "field 'switchCameraButton'", ImageButton.class);
        this.view2131951975 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onSwitchCameraButtonClick();
            }
        });
        target.optionsView = Utils.findRequiredViewAsType(source, R.id.options_view, "field 'optionsView'", RecordingOptionsView.class);
        // The public button's handler is onAccessButtonClick, not a method named after the button.
        view = Utils.findRequiredView(source, R.id.public_button, "field 'publicButton' and method 'onAccessButtonClick'");
        target.publicButton = Utils.castView(view, R.id.public_button, "field 'publicButton'", ImageButton.class);
        this.view2131951964 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onAccessButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.live_stream_button, "field 'liveStreamButton' and method 'onLiveStreamButton'");
        target.liveStreamButton = Utils.castView(view, R.id.live_stream_button, "field 'liveStreamButton'", Button.class);
        this.view2131951972 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onLiveStreamButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.finish_stream_button, "field 'finishStreamButton' and method 'onFinishStreamButtonClick'");
        target.finishStreamButton = Utils.castView(view, R.id.finish_stream_button, "field 'finishStreamButton'", Button.class);
        this.view2131951974 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onFinishStreamButtonClick();
            }
        });
        // The remaining views, for the stream-finishing, stream-timing and camera-initializing
        // layouts, are field-only bindings with no handlers.
        target.finishStreamLayout = Utils.findRequiredViewAsType(source, R.id.finish_stream_layout, "field 'finishStreamLayout'", RelativeLayout.class);
        target.txtNumberViewer = Utils.findRequiredViewAsType(source, R.id.txt_number_viewer, "field 'txtNumberViewer'", TextView.class);
        target.timeStreamingLayout = Utils.findRequiredViewAsType(source, R.id.time_streaming_layout, "field 'timeStreamingLayout'", LinearLayout.class);
        target.txtTimeStreaming = Utils.findRequiredViewAsType(source, R.id.txt_time_streaming, "field 'txtTimeStreaming'", TextView.class);
        // Although it is a button, viewersButton gets no click listener here, so it has no
        // kept-view field and unbind only nulls it.
        target.viewersButton = Utils.findRequiredViewAsType(source, R.id.viewers_button, "field 'viewersButton'", ImageButton.class);
        target.layoutInitCamera = Utils.findRequiredViewAsType(source, R.id.layout_camera_initializing, "field 'layoutInitCamera'", RelativeLayout.class);
        target.layoutLogo = Utils.findRequiredViewAsType(source, R.id.layout_camera_init_logo, "field 'layoutLogo'", RelativeLayout.class);
        target.imgInitCameraSpinner = Utils.findRequiredViewAsType(source, R.id.camera_initializing_spinner, "field 'imgInitCameraSpinner'", ImageView.class);
        target.imgBgCameraInit = Utils.findRequiredViewAsType(source, R.id.img_bg_camera_init, "field 'imgBgCameraInit'", ImageView.class);
    }

    /**
     * Subclasses that override unbind must call this method. A second call throws
     * IllegalStateException rather than doing nothing.
     */
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Code in the activity that reads these fields after unbind sees null. Clearing them also
        // stops the activity from holding the old view tree.
        target.cameraViewContainer = null;
        target.headerView = null;
        target.cameraView = null;
        target.recordingProgress = null;
        target.countdownTimeTextView = null;
        target.closeButton = null;
        target.lightButton = null;
        target.countdownButton = null;
        target.durationButton = null;
        target.recordingTimeTextView = null;
        target.galleryButton = null;
        target.switchToLiveButton = null;
        target.switchToPhotoButton = null;
        target.switchToVideoButton = null;
        target.recorderButton = null;
        target.signInYoutubeButton = null;
        target.youtubeImage = null;
        target.switchCameraButton = null;
        target.optionsView = null;
        target.publicButton = null;
        target.liveStreamButton = null;
        target.finishStreamButton = null;
        target.finishStreamLayout = null;
        target.txtNumberViewer = null;
        target.timeStreamingLayout = null;
        target.txtTimeStreaming = null;
        target.viewersButton = null;
        target.layoutInitCamera = null;
        target.layoutLogo = null;
        target.imgInitCameraSpinner = null;
        target.imgBgCameraInit = null;
        // Each listener is detached before its kept view is dropped. The listeners reference the
        // activity, so leaving them set would keep the activity reachable from the views.
        this.view2131951936.setOnClickListener(null);
        this.view2131951936 = null;
        this.view2131951961.setOnClickListener(null);
        this.view2131951961 = null;
        this.view2131951962.setOnClickListener(null);
        this.view2131951962 = null;
        this.view2131951963.setOnClickListener(null);
        this.view2131951963 = null;
        this.view2131951969.setOnClickListener(null);
        this.view2131951969 = null;
        this.view2131951978.setOnClickListener(null);
        this.view2131951978 = null;
        this.view2131951976.setOnClickListener(null);
        this.view2131951976 = null;
        this.view2131951977.setOnClickListener(null);
        this.view2131951977 = null;
        this.view2131951970.setOnClickListener(null);
        this.view2131951970 = null;
        this.view2131951971.setOnClickListener(null);
        this.view2131951971 = null;
        this.view2131951975.setOnClickListener(null);
        this.view2131951975 = null;
        this.view2131951964.setOnClickListener(null);
        this.view2131951964 = null;
        this.view2131951972.setOnClickListener(null);
        this.view2131951972 = null;
        this.view2131951974.setOnClickListener(null);
        this.view2131951974 = null;
        // This is cleared last; it is what the guard at the top of unbind checks on a later call.
        this.target = null;
    }
}
