/*
 * Stand-in for Zomato's AndroidPhotoFilters (native code in an AAR no registry here serves): one
 * step of a Filter.
 */
package com.zomato.photofilters.imageprocessors;

public interface SubFilter {
    /** Changes ARGB pixels in place. */
    void process(int[] pixels);
}
