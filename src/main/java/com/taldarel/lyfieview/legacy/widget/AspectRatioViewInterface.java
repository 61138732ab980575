/*
 * Declares lifecycle hooks plus aspect-ratio and width-crop controls for a view.
 */
package com.taldarel.lyfieview.legacy.widget;

public interface AspectRatioViewInterface {
    void onStart();
    void onStop();
    void setAspectRatio(final double ratio);
    void setShouldCropWidth(boolean shouldCropWidth);
}
