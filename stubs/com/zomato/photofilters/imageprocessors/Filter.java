/*
 * Stand-in for Zomato's AndroidPhotoFilters (native code in an AAR no registry here serves): a
 * chain of subfilters, done in Java here. Subfilters run in the order they were added.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    private final List<SubFilter> subFilters = new ArrayList<>();

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /** Filters the bitmap in place, so it must be mutable, and returns it. */
    public Bitmap processFilter(Bitmap inputImage) {
        int width = inputImage.getWidth();
        int[] row = new int[width];
        for (int y = 0; y < inputImage.getHeight(); y++) {
            inputImage.getPixels(row, 0, width, 0, y, width, 1);
            for (SubFilter subFilter : subFilters) {
                subFilter.process(row);
            }
            inputImage.setPixels(row, 0, width, 0, y, width, 1);
        }
        return inputImage;
    }
}
