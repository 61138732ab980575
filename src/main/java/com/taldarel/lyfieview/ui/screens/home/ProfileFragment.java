/*
 * Shows the current user's avatar and name above a child gallery fragment that lists the device's
 * media. Profile data comes from UserManager asynchronously and is applied on the main thread. The
 * gallery is scanned on a background HandlerThread, which is started in onCreate and quit in
 * onDestroy, and results are posted back to the main thread. onResume refreshes both, and a stored
 * skip-login preference hides the profile section entirely.
 */
package com.taldarel.lyfieview.ui.screens.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.taldarel.lyfieview.LyfieApplication;
import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.data.AppPreferences;
import com.taldarel.lyfieview.data.UserManager;
import com.taldarel.lyfieview.data.firebasemodels.User;
import com.taldarel.lyfieview.ui.views.GalleryFragment;
import com.taldarel.lyfieview.util.SystemGalleryItem;
import com.taldarel.lyfieview.util.SystemGalleryScanner;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class ProfileFragment extends Fragment {

    private static final String TAG = ProfileFragment.class.getSimpleName();

    @BindView(R.id.profile_layout)
    LinearLayout profileLayout;
    @BindView(R.id.avatar)
    CircularImageView avatarImageView;
    @BindView(R.id.username)
    TextView usernameTextView;

    @Inject
    UserManager userManager;
    @Inject
    AppPreferences appPreferences;

    /**
     * Used to post UI work back to the main thread from the scanner and task callbacks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created once per fragment instance, so an event listener set through setGalleryEventListener
     * survives recreation of the view.
     */
    private final GalleryFragment galleryFragment = new GalleryFragment();
    /**
     * Set in onCreate. refreshMyGallery posts scans here, so scans run one after another on a
     * single thread.
     */
    private Handler backgroundHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        final HandlerThread handlerThread =
                new HandlerThread(ProfileFragment.class.getCanonicalName() + ".background");
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_profile, container, false);
        ButterKnife.bind(this, view);
        // Injection happens here rather than in onCreate, so userManager and appPreferences stay
        // null until the view is created. onResume, which uses them, runs after this.
        LyfieApplication.getComponent(getContext()).inject(this);
        // Replace keeps the gallery when the view is recreated, and takes the place of a gallery
        // restored from saved state.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, galleryFragment)
                .commit();
        return view;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the background thread, and any scans still queued are dropped.
        backgroundHandler.getLooper().quit();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshUserProfile();

        // Posting defers the gallery scan until after the current main-thread resume work has
        // finished.
        mainHandler.post(() -> refreshMyGallery());
    }

    public void setGalleryEventListener(GalleryFragment.EventListener galleryEventListener) {
        galleryFragment.setEventListener(galleryEventListener);
    }

    public void refreshUi() {
        refreshUserProfile();
    }

    /**
     * A null profile URL leaves the avatar as it was. getContext is checked because it returns
     * null once the fragment is detached.
     */
    private void updateProfileUiWithUser(User user) {
        final String profileUrl = user.getProfileUrl();
        if (profileUrl != null && getContext() != null) {
            Glide.with(getContext()).load(profileUrl).centerCrop().into(avatarImageView);
        }
        usernameTextView.setText(user.getDisplayName());
    }

    /**
     * Gets all the user's local gallery items using the device's gallery api
     */
    final void refreshMyGallery() {
        backgroundHandler.post(() -> {
            SystemGalleryScanner galleryScanner = new SystemGalleryScanner();
            // getContext is read on the background thread, so a scan that runs after the fragment
            // has detached does nothing.
            Context context = getContext();
            if (context != null) {
                galleryScanner.getGalleryItems(context, items -> {
                    Log.d(TAG, "Found media items: " + items.size());
                    // The scanner's list is wrapped before it is handed across to the main thread,
                    // where the gallery receives it.
                    final List<SystemGalleryItem> syncedItems = Collections.synchronizedList(items);
                    mainHandler.post(() -> galleryFragment.setItems(syncedItems));
                });
            }
        });
    }

    private void refreshUserProfile() {
        // With skip-login set, the section is hidden and no user fetch is made.
        profileLayout.setVisibility(appPreferences.isSkipLoginScreen() ? View.GONE : View.VISIBLE);

        if (!appPreferences.isSkipLoginScreen()) {
            userManager.getCurrentUser().continueWith(task -> {
                // A faulted, cancelled or empty result is only logged, and whatever profile was
                // last shown stays in place.
                if (task.isFaulted() || task.isCancelled() || task.getResult() == null) {
                    Log.e(TAG, "Error fetching profile: "
                            + (task.getError() != null ? task.getError().getLocalizedMessage() : null)
                    );
                } else {
                    // The view update is posted so that avatar and name are only touched on the
                    // main thread.
                    mainHandler.post(() -> updateProfileUiWithUser(task.getResult()));
                }
                return null;
            });
        }
    }
}
