/*
 * Stand-in for Zomato's AndroidPhotoFilters (its pixel work is native code in an AAR that no
 * registry here serves): a knot of a tone curve, input x to output y on 0..255.
 */
package com.zomato.photofilters.geometry;

public class Point {
    public final float x;
    public final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
