/*
 * Stand-in for Zomato's AndroidPhotoFilters (native code in an AAR no registry here serves): the
 * ready-made looks the filter screen offers, built from this replacement's subfilters. The curves
 * are this replacement's own, picked to match each name.
 */
package com.zomato.photofilters;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubfilter;

public final class SampleFilters {

    private SampleFilters() {
    }

    /** Strong contrast with blue-tinted shadows, like a clear night sky. */
    public static Filter getStarLitFilter() {
        Filter filter = new Filter();
        Point[] rgbKnots = {new Point(0, 0), new Point(60, 40), new Point(190, 220), new Point(255, 255)};
        Point[] blueKnots = {new Point(0, 20), new Point(128, 140), new Point(255, 255)};
        filter.addSubFilter(new ToneCurveSubfilter(rgbKnots, null, null, blueKnots));
        return filter;
    }

    /** A cold blue cast over muted colours. */
    public static Filter getBlueMessFilter() {
        Filter filter = new Filter();
        Point[] redKnots = {new Point(0, 0), new Point(128, 110), new Point(255, 240)};
        Point[] blueKnots = {new Point(0, 30), new Point(128, 155), new Point(255, 255)};
        filter.addSubFilter(new ToneCurveSubfilter(null, redKnots, null, blueKnots));
        filter.addSubFilter(new SaturationSubfilter(0.8f));
        return filter;
    }

    /** Bright, warm and vivid. */
    public static Filter getAweStruckVibeFilter() {
        Filter filter = new Filter();
        Point[] rgbKnots = {new Point(0, 0), new Point(128, 142), new Point(255, 255)};
        Point[] redKnots = {new Point(0, 0), new Point(120, 138), new Point(255, 255)};
        Point[] blueKnots = {new Point(0, 0), new Point(128, 114), new Point(255, 236)};
        filter.addSubFilter(new ToneCurveSubfilter(rgbKnots, redKnots, null, blueKnots));
        filter.addSubFilter(new SaturationSubfilter(1.3f));
        return filter;
    }

    /** A yellow-green tint with a little extra contrast. */
    public static Filter getLimeStutterFilter() {
        Filter filter = new Filter();
        Point[] rgbKnots = {new Point(0, 0), new Point(70, 60), new Point(185, 200), new Point(255, 255)};
        Point[] greenKnots = {new Point(0, 0), new Point(110, 138), new Point(255, 255)};
        Point[] blueKnots = {new Point(0, 16), new Point(128, 108), new Point(255, 222)};
        filter.addSubFilter(new ToneCurveSubfilter(rgbKnots, null, greenKnots, blueKnots));
        return filter;
    }

    /** Darker, cooler and quieter colours. */
    public static Filter getNightWhisperFilter() {
        Filter filter = new Filter();
        Point[] rgbKnots = {new Point(0, 0), new Point(128, 100), new Point(255, 228)};
        Point[] redKnots = {new Point(0, 0), new Point(128, 116), new Point(255, 240)};
        Point[] blueKnots = {new Point(0, 14), new Point(128, 136), new Point(255, 255)};
        filter.addSubFilter(new ToneCurveSubfilter(rgbKnots, redKnots, null, blueKnots));
        filter.addSubFilter(new SaturationSubfilter(0.6f));
        return filter;
    }
}
