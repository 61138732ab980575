/*
 * Shows a grid of gallery items with a browsing mode and a selection mode, toggled from the menu
 * or the action bar's home button. The item list is supplied through setItems, before or after the
 * view is created. The same list object goes to the grid adapter, and its selection flags drive
 * the grid, the selected-count title and the select-all icon. In browsing mode a tap is passed to
 * eventListener. In selection mode a tap toggles the item, and the share and delete menu items act
 * on the selection: sharing opens a FullSharingDialog whose callbacks return here, and deletion
 * removes files after a confirmation prompt.
 */
package com.taldarel.lyfieview.ui.views;

import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.ui.screens.fullsharing.FullSharingDialog;
import com.taldarel.lyfieview.ui.screens.home.GalleryGridAdapter;
import com.taldarel.lyfieview.util.GalleryUtils;
import com.taldarel.lyfieview.util.SystemGalleryItem;
import com.taldarel.lyfieview.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends Fragment implements FullSharingDialog.EventListener {
    /**
     * Log tag taken from the class name.
     */
    private static final String TAG = GalleryFragment.class.getSimpleName();

    /**
     * Receives taps on items while not in selection mode; when null, such taps do nothing.
     */
    @Nullable
    private EventListener eventListener = null;
    @BindView(R.id.gallery_gridview)
    GridView galleryGridView;

    private ActionBar mActionBar;
    /**
     * When true, grid taps toggle an item's selection and the title shows the selected count; when
     * false, taps open the item through eventListener.
     */
    private boolean mIsSelectionMode;
    /**
     * Kept so the share callbacks can dismiss the sharing dialog; a new one replaces it each time
     * share is chosen.
     */
    private FullSharingDialog dialog;

    @NonNull
    private List<SystemGalleryItem> galleryItems = new ArrayList<>();
    private GalleryGridAdapter galleryGridAdapter;

    /**
     * Holds the date-range text and select-all button; visible only in selection mode.
     */
    @BindView(R.id.gallery_date_group_container)
    LinearLayout galleyDateGroup;
    @BindView(R.id.txt_gallery_date_group)
    TextView txtDateGroup;

    @BindView(R.id.img_select_all)
    ImageView imgSelectAll;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Bound views stay null until ButterKnife.bind runs, which is why updateDateGroup checks
        // for a missing text view.
        View v = inflater.inflate(R.layout.fragment_gallery, container, false);
        ButterKnife.bind(this, v);
        setHasOptionsMenu(true);

        // The cast assumes the host is an AppCompatActivity; the action bar may still be null,
        // which changeMode and updateActionBarTitle allow for.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        galleryGridAdapter = new GalleryGridAdapter(getContext());
        // Items passed to setItems before the view existed reach the adapter here, since setItems
        // skips the adapter while it is null.
        galleryGridAdapter.setItems(galleryItems);
        galleryGridView.setAdapter(galleryGridAdapter);
        updateDateGroup();

        // Starts hidden to match browsing mode.
        galleyDateGroup.setVisibility(View.GONE);


        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_gallery, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, which shows as a close icon in selection mode, and the selection menu item both
        // flip the mode.
        int id = item.getItemId();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        switch (id) {
            case android.R.id.home:
            case R.id.menu_selection:
                changeMode(!mIsSelectionMode);
                break;
            case R.id.menu_gallery_share:
                Log.d(TAG, "Select share selected items");

                // If don't selected any item, just show warning to user.
                if (GalleryUtils.getSelectedItemsCount(galleryItems) == 0) {
                    Toast.makeText(activity, activity.getText(R.string.gallery_dont_selected_items_warning), Toast.LENGTH_SHORT).show();
                    break;
                }
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                dialog = new FullSharingDialog();
                // The image check runs first, so when both checks would pass the dialog gets
                // IMAGES_ONLY; IMAGES_AND_VIDEOS is reached only when neither passes.
                if (GalleryUtils.isSelectedItemByMediaType(galleryItems, SystemGalleryItem.MediaType.IMAGE)) {
                    dialog.setContentType(FullSharingDialog.ContentType.IMAGES_ONLY);
                } else {
                    if (GalleryUtils.isSelectedItemByMediaType(galleryItems, SystemGalleryItem.MediaType.VIDEO)) {
                        dialog.setContentType(FullSharingDialog.ContentType.VIDEOS_ONLY);
                    } else {
                        dialog.setContentType(FullSharingDialog.ContentType.IMAGES_AND_VIDEOS);
                    }
                }

                dialog.setMultipleSharing(true);
                // The dialog reports the chosen target back through this fragment's
                // onFacebookClick, onYouTubeClick or onOtherAppClick.
                dialog.setEventListener(this);
                dialog.show(fragmentManager, "Multiple sharing");

                break;
            case R.id.menu_gallery_delete:
                Log.d(TAG, "Delete selected items");

                // If user doesn't select any items, just show warning.
                if (GalleryUtils.getSelectedItemsCount(galleryItems) == 0) {
                    Toast.makeText(activity, activity.getText(R.string.gallery_dont_selected_items_warning), Toast.LENGTH_SHORT).show();
                    break;
                }

                // If user selects items, we have to ask user if it must delete the selected items.
                String message = String.format(getString(R.string.gallery_dialog_delete_selected_confirm_message), GalleryUtils.getSelectedItemsCount(galleryItems));
                String title = activity.getString(R.string.gallery_dialog_delete_selected_confirm_title);
                // Deletion runs only inside the callback passed here, so nothing is removed until
                // the user confirms.
                ViewUtils.showPrompt(activity, title, message,
                        R.string.dlg_cancel, R.string.gallery_dialog_delete_button_title,
                        (dialogInterface, i) -> {
                            deleteSelectedItems();
                        }, null);

                break;
        }

        // Every case breaks to this line, so the result returned is always the superclass's.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Entering selection mode turns the action bar white with a close icon and a selected-count
     * title, and shows the date group. Leaving restores the theme colour and tab title, clears
     * every selection and hides the date group. All of that is skipped when there is no action
     * bar, including clearing selections. In every case the menu is rebuilt and the adapter is
     * told the mode.
     */
    public void changeMode(boolean selectionMode) {
        mIsSelectionMode = selectionMode;
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (mActionBar != null) {
            if (mIsSelectionMode) {
                mActionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setDisplayShowHomeEnabled(true);
                mActionBar.setHomeAsUpIndicator(R.drawable.ic_black_close);

                updateActionBarTitle();
                galleyDateGroup.setVisibility(View.VISIBLE);
            } else {
                // ContextCompat reads the theme colour from resources in the same way on every API
                // level.
                mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.main_theme_color)));

                mActionBar.setDisplayHomeAsUpEnabled(false);
                mActionBar.setDisplayShowHomeEnabled(false);

                String title = activity.getString(R.string.home_activity_tab_profile);
                SpannableString s = new SpannableString(title);
                // The span runs from 0 to the title's length, so every character is drawn white.
                s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mActionBar.setTitle(s);

                // Clearing the flags means the next selection starts from nothing;
                // notifyDataSetChanged redraws the grid without them.
                GalleryUtils.selectAllItems(galleryItems, false);
                galleryGridAdapter.notifyDataSetChanged();
                galleyDateGroup.setVisibility(View.GONE);
            }
        }

        // Rebuilds the options menu for the new mode.
        activity.invalidateOptionsMenu();
        galleryGridAdapter.setSelectionMode(selectionMode);
    }

    public void setEventListener(@Nullable EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Keeps the caller's list by reference, so later selection and deletion change that list. If
     * called before onCreateView, the text view and adapter are still null, so only the list is
     * stored and onCreateView applies it.
     */
    public void setItems(List<SystemGalleryItem> galleryItems) {
        this.galleryItems = galleryItems;

        updateDateGroup();

        if (galleryGridAdapter != null) {
            galleryGridAdapter.setItems(galleryItems);
        }

    }

    /**
     * Shows "first - last" using the created dates of the list's first and last items, in list
     * order. A single item shows the same date twice, and an empty or null list clears the text.
     * Before the view exists there is nothing to show; onCreateView shows it then.
     */
    private void updateDateGroup() {
        if (txtDateGroup == null) return;
        if (galleryItems == null || galleryItems.size() <= 0) {
            txtDateGroup.setText("");
        } else {
            txtDateGroup.setText(GalleryUtils.getCreatedDate(galleryItems.get(0).getFile()) + " - "
                    + GalleryUtils.getCreatedDate(galleryItems.get(galleryItems.size() - 1).getFile()));
        }
    }

    /**
     * Selected items are collected in a separate list and removed after the loop, since removing
     * from galleryItems inside the for-each would throw ConcurrentModificationException.
     */
    public void deleteSelectedItems() {
        List<SystemGalleryItem> deletedItems = new ArrayList<>();
        for (SystemGalleryItem item : galleryItems) {
            if (item.isSelected()) {
                File f = item.getFile();
                f.delete();
                deletedItems.add(item);
            }
        }

        galleryItems.removeAll(deletedItems);
        Log.d(TAG, "Remain items: " + galleryItems.size());

        // The grid, date range and title are refreshed from the shortened list before the mode
        // changes.
        galleryGridAdapter.setItems(galleryItems);
        galleryGridAdapter.notifyDataSetChanged();

        updateDateGroup();
        updateActionBarTitle();

        // Every remaining item is unselected at this point, so the flag-clearing step inside
        // changeMode finds nothing to clear.
        changeMode(false);
    }

    private void updateActionBarTitle() {
        // The count fills the format's placeholder, e.g. two selected items give the format with
        // 2; the text is black, against the white bar set for selection mode.
        String title = String.format(getString(R.string.gallery_number_of_selected_title), GalleryUtils.getSelectedItemsCount(galleryItems));
        SpannableString s = new SpannableString(title);
        s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (mActionBar != null) mActionBar.setTitle(s);
    }

    @OnItemClick(R.id.gallery_gridview)
    void onGalleryItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the grid's adapter at the tapped position.
        SystemGalleryItem item = (SystemGalleryItem) galleryGridView.getItemAtPosition(position);
        if (mIsSelectionMode) {
            item.setSelected(!item.isSelected());
            galleryGridAdapter.notifyDataSetChanged();

            updateActionBarTitle();

            // Update icon of selection all button based on number of selected items
            boolean isSelectAll = GalleryUtils.getSelectedItemsCount(galleryItems) == galleryItems.size() ? true : false;
            if (isSelectAll) {
                imgSelectAll.setImageResource(R.drawable.ic_purple_media_select_off);
            } else {
                imgSelectAll.setImageResource(R.drawable.ic_black_radius_select_off);
            }

        } else {
            if (eventListener != null) {
                eventListener.didTapOpenMediaItem(item);
            }
        }
    }

    @OnClick(R.id.btn_select_all_layout)
    void onSelectAllButtonClick() {
        // The icon shows the state being entered: if not all are selected, the tap selects all and
        // shows purple; otherwise it deselects all and shows black.
        boolean isSelectAll = GalleryUtils.getSelectedItemsCount(galleryItems) == galleryItems.size() ? true : false;
        if (!isSelectAll) {
            imgSelectAll.setImageResource(R.drawable.ic_purple_media_select_off);
        } else {
            imgSelectAll.setImageResource(R.drawable.ic_black_radius_select_off);
        }

        GalleryUtils.selectAllItems(galleryItems, !isSelectAll);
        galleryGridAdapter.notifyDataSetChanged();

        updateActionBarTitle();
    }

    @Override
    public void onFacebookClick() {
        Log.d(TAG, "onFacebookClick:");

        // Passes the whole list with its selection flags; a false result shows a notice asking the
        // user to install the app.
        boolean ret = GalleryUtils.shareFilesViaFacebook(getActivity(), galleryItems);

        if (!ret) {
            Toast.makeText(getActivity(), R.string.notification_install_facebook_app, Toast.LENGTH_LONG).show();
        }
        // Selection mode is left whether or not sharing started, and the dialog is dismissed only
        // if it is still showing.
        changeMode(false);
        if (dialog != null && dialog.isVisible()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onYouTubeClick() {
        Log.d(TAG, "onYouTubeClick:");

        boolean ret = GalleryUtils.shareFilesViaYoutube(getActivity(), galleryItems);

        if (!ret) {
            Toast.makeText(getActivity(), R.string.notification_install_youtube_app, Toast.LENGTH_LONG).show();
        }

        // Ends the same way as onFacebookClick: selection mode is left and a visible dialog is
        // dismissed.
        changeMode(false);
        if (dialog != null && dialog.isVisible()) {
            dialog.dismiss();
        }
    }

    /**
     * Empty, so choosing another app in the dialog leaves both the selection mode and the dialog
     * unchanged.
     */
    @Override
    public void onOtherAppClick(ResolveInfo resolveInfo) {
    }

    /**
     * Implemented by the host to open a single item tapped outside selection mode.
     */
    public interface EventListener {
        void didTapOpenMediaItem(SystemGalleryItem item);
    }
}
