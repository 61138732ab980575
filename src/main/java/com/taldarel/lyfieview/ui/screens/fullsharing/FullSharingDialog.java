/*
 * Shows a titleless dialog pinned to the bottom of the screen at full width, with a youtube_layout
 * row, a facebook_layout row and a horizontal grid of other apps that accept a plain-text
 * ACTION_SEND, and reports taps to an optional EventListener. Callers set the content type and the
 * multiple-sharing flag, and onStart reads both to hide the youtube row for image content and the
 * share-through container when several items are shared. onViewCreated binds the views, attaches
 * the grid adapter and fills it after filtering out two kinds of package. No tap dismisses the
 * dialog.
 */
package com.taldarel.lyfieview.ui.screens.fullsharing;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taldarel.lyfieview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the dialog when user want to share his exported content
 * from the devices share options.
 *
 */

public class FullSharingDialog extends DialogFragment {

    @BindView(R.id.third_party_apps)
    HorizontalGridView otherAppsGridView;

    @BindView(R.id.youtube_layout)
    LinearLayout youtubeLayout;

    @BindView(R.id.txt_title)
    TextView txtTitle;

    @BindView(R.id.share_through_container)
    LinearLayout shareThroughContainer;

    private ShareIntentsGridAdapter otherAppsGridAdapter;
    /**
     * Defaults to false, which keeps the share-through container visible.
     */
    private boolean isMultipleSharing = false;
    /**
     * Stays null until setContentType is called; a null value shows the youtube row, the same as
     * VIDEOS_ONLY.
     */
    private FullSharingDialog.ContentType contentType;

    @Nullable
    private EventListener eventListener = null;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        Window window = getDialog().getWindow();
        // Window.requestFeature must run before the dialog's content is set, which is why it sits
        // here in onCreateView and not in onStart.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_full_sharing, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        otherAppsGridAdapter = new ShareIntentsGridAdapter(getContext());
        otherAppsGridAdapter.setOnItemClickListener(otherAppsItemClickListener);
        otherAppsGridView.setAdapter(otherAppsGridAdapter);
        // Only holds until onStart, which resets this visibility from isMultipleSharing.
        shareThroughContainer.setVisibility(View.VISIBLE);

        fetchThirdPartyApps();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Stretches the window to the full width, wraps its height and anchors it at the bottom.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        // IMAGES_ONLY or IMAGES_AND_VIDEOS gives GONE, while VIDEOS_ONLY or a never-set null gives
        // VISIBLE.
        youtubeLayout.setVisibility(contentType == ContentType.IMAGES_ONLY
                || contentType == ContentType.IMAGES_AND_VIDEOS ?
                View.GONE : View.VISIBLE);
        if (isMultipleSharing)
            shareThroughContainer.setVisibility(View.GONE);
        else
            shareThroughContainer.setVisibility(View.VISIBLE);
    }

    public void setContentType(FullSharingDialog.ContentType contentType) {
        this.contentType = contentType;
    }

    public void setMultipleSharing(boolean isMultipleSharing) {
        this.isMultipleSharing = isMultipleSharing;
    }

    public void setEventListener(@Nullable EventListener eventListener) {
        this.eventListener = eventListener;
    }

    @OnClick(R.id.facebook_layout)
    void onFacebookClick() {
        if (eventListener != null) {
            eventListener.onFacebookClick();
        }
    }

    @OnClick(R.id.youtube_layout)
    void onYouTubeClick() {
        if (eventListener != null) {
            eventListener.onYouTubeClick();
        }
    }

    @SuppressWarnings("unchecked")
    private void fetchThirdPartyApps() {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfo.isEmpty()) {
            // Loops over a copy so that removing from resInfo during the loop cannot throw
            // ConcurrentModificationException.
            List<ResolveInfo> resInfoTempList = new ArrayList<>(resInfo);
            for (ResolveInfo info : resInfoTempList) {
                // A substring test, so any package name that contains either fragment is dropped,
                // not only exact matches.
                if (info.activityInfo.packageName.contains("facebook.katana")) {
                    resInfo.remove(info);
                }else if (info.activityInfo.packageName.contains("com.google.android.apps.docs")) {
                    //exclude Google Drive
                    resInfo.remove(info);
                }
            }
            // For example, five matches with one filtered package leave four in the grid; if every
            // match is filtered, setItems gets an empty list.
            otherAppsGridAdapter.setItems(resInfo);
        }
    }

    /**
     * A field initializer, so it already exists when onViewCreated passes it to the grid adapter.
     */
    private final ShareIntentsGridAdapter.OnItemClickListener otherAppsItemClickListener
            = (resolveInfo) -> {
                if (eventListener != null) {
                    eventListener.onOtherAppClick(resolveInfo);
                }
    };

    /**
     * Read only in onStart, where the two image values hide the youtube row.
     */
    public enum ContentType {
        IMAGES_AND_VIDEOS, IMAGES_ONLY, VIDEOS_ONLY
    }

    public interface EventListener {

        void onFacebookClick();
        void onYouTubeClick();
        void onOtherAppClick(ResolveInfo resolveInfo);
    }
}
