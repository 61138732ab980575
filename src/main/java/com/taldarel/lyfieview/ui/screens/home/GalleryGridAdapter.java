/*
 * Feeds a grid of device media files. Each cell shows a center-cropped thumbnail loaded by Glide,
 * a duration label for videos, and a selection marker while selection mode is on. The owner pushes
 * a list through setItems and toggles selection mode, and both calls ask the grid to redraw, which
 * calls getView for each visible cell. When Glide cannot load a file, that cell's load callback
 * deletes the file from disk and records an analytics event that names its media type.
 */
package com.taldarel.lyfieview.ui.screens.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.util.SegmentEventTracker;
import com.taldarel.lyfieview.util.SystemGalleryItem;
import com.taldarel.lyfieview.util.TimeFormatterUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryGridAdapter extends BaseAdapter {

    private static final String TAG = GalleryGridAdapter.class.getSimpleName();

    private final Context context;
    /**
     * Holds the private copy made by setItems, so the caller can change its own list without
     * affecting the grid until setItems is called again. It starts empty, so getCount is zero
     * before the first setItems.
     */
    private List<SystemGalleryItem> items = new ArrayList<>();
    /**
     * Read on every getView call, and changed only through setSelectionMode so that the cells are
     * redrawn when it flips.
     */
    private boolean isSelectionMode;

    public GalleryGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        final SystemGalleryItem item = (SystemGalleryItem) getItem(position);
        final View itemView;

        // Reuses a recycled cell when the grid offers one. Because a recycled cell still carries
        // the previous item's text, visibility and image, every view below is set in both branches
        // of each check.
        if (convertView != null) {
            itemView = convertView;
        } else {
            itemView = LayoutInflater.from(context)
                    .inflate(
                            R.layout.gridview_item_gallery,
                            viewGroup,
                            false
                    );
        }

        final ImageView imageView = itemView.findViewById(R.id.imageview);
        final TextView videoDuration = itemView.findViewById(R.id.video_duration);
        final ImageView imageSelected = itemView.findViewById(R.id.img_selected);

        // If the media type is video, display the duration
        if (item.getType() == SystemGalleryItem.MediaType.VIDEO) {
            videoDuration.setVisibility(View.VISIBLE);

            String formattedTime = TimeFormatterUtils.durationStringFromMillis(
                    item.getDurationMillis(), TimeFormatterUtils.Format.HHMMSS
            );
            videoDuration.setText(formattedTime);
        } else {
            videoDuration.setVisibility(View.GONE);
        }

        if (isSelectionMode) {
            imageSelected.setVisibility(View.VISIBLE);
            if (item.isSelected()) {
                imageSelected.setImageResource(R.drawable.ic_purple_radius_select_on);
            } else {
                imageSelected.setImageResource(R.drawable.ic_white_media_select_off);
            }
        } else {
            // INVISIBLE rather than GONE keeps the marker's space in the layout, so the cell does
            // not shift when selection mode toggles.
            imageSelected.setVisibility(View.INVISIBLE);
        }
        // A new target is built on each call, and the white placeholder covers any old image left
        // in a recycled cell until the new thumbnail arrives.
        Glide.with(context)
                .load(Uri.fromFile(item.getFile()))
                .centerCrop()
                .placeholder(android.R.color.white)
                .into(new ImageViewTarget<GlideDrawable>(imageView) {
                    @Override
                    protected void setResource(GlideDrawable resource) {
                        // Runs when the thumbnail is ready and only places the drawable into this
                        // cell's ImageView.
                        imageView.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // A file that cannot be loaded is treated as corrupted and removed
                        Uri uri = Uri.fromFile(item.getFile());
                        // The path is rebuilt from the URI. Nothing happens if the file is already
                        // gone, and a failed delete is only logged.
                        File fdelete = new File(uri.getPath());
                        if (fdelete.exists()) {
                            if (fdelete.delete()) {
                                Log.e(TAG, "File Deleted: " + uri.getPath());
                                // The event name depends on the media type, so video and photo
                                // removals are counted separately.
                                if (item.getType() == SystemGalleryItem.MediaType.VIDEO) {
                                    //Analytics Code
                                    SegmentEventTracker.track(context, "Corrupted video has been removed");
                                } else {
                                    //Analytics Code
                                    SegmentEventTracker.track(context, "Corrupted photo has been removed");
                                }
                            } else {
                                Log.e(TAG, "File not Deleted:" + uri.getPath());
                            }
                        }
                    }
                });


        return itemView;
    }

    /**
     * Copies the list and then redraws. An empty list leaves the grid with no cells.
     */
    public void setItems(List<SystemGalleryItem> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return isSelectionMode;
    }

    /**
     * Set both selection mode for the gridview and trigger redraw
     */
    public void setSelectionMode(boolean selectionMode) {
        isSelectionMode = selectionMode;
        notifyDataSetChanged();
    }
}
