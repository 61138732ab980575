/*
 * Holds one filter preview entry: a title, a selection flag, the preview bitmap and the filter
 * that produced it. Setting a filter replaces the stored bitmap with a filtered, downscaled copy.
 */
package com.taldarel.lyfieview.ui.screens.filter;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * Sample Photo Model
 */

public class FilterSampleItem {

    private String title;
    private boolean isSelecting;
    private Bitmap samplePhoto;
    private Filter filter;

    public FilterSampleItem(String title, Bitmap samplePhoto) {
        this.title = title;
        this.samplePhoto = samplePhoto;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bitmap getSamplePhoto() {
        return samplePhoto;
    }

    public void setSamplePhoto(Bitmap samplePhoto) {
        this.samplePhoto = samplePhoto;
    }

    public boolean isSelecting() {
        return isSelecting;
    }

    public void setSelecting(boolean selecting) {
        isSelecting = selecting;
    }

    public Filter getFilter() {
        return filter;
    }

    /**
     * Scales the current photo to 400x200 without bilinear smoothing, ignoring its aspect ratio,
     * then stores the filtered result. A null filter throws here, and a second call filters the
     * already filtered preview.
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
        this.samplePhoto = this.filter.processFilter(Bitmap.createScaledBitmap(samplePhoto, 400, 200, false));
    }
}
