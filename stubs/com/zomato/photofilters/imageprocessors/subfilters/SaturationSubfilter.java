/*
 * Stand-in for Zomato's AndroidPhotoFilters (native code in an AAR no registry here serves):
 * scales each pixel's distance from its grey (luma) value; 0 gives grey, 1 leaves the colours.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter implements SubFilter {
    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    @Override
    public void process(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int red = (pixel >> 16) & 0xff;
            int green = (pixel >> 8) & 0xff;
            int blue = pixel & 0xff;
            float luma = 0.299f * red + 0.587f * green + 0.114f * blue;
            pixels[i] = (pixel & 0xff000000) | (saturate(red, luma) << 16) | (saturate(green, luma) << 8) | saturate(blue, luma);
        }
    }

    private int saturate(int channel, float luma) {
        return Math.max(0, Math.min(255, Math.round(luma + (channel - luma) * level)));
    }
}
