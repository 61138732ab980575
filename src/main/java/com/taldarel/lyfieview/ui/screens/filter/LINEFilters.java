/*
 * Builds the preset image filters offered as samples. Each getter creates a new Filter and adds
 * stages in order. These are ToneCurveSubfilter stages, whose argument position selects the
 * all-channel, red, green or blue curve, and in some presets a closing SaturationSubfilter. Every
 * curve passes through (0,0) and (255,255), so black and white stay fixed while the middle knots
 * bend the tones. A fresh Filter is returned on each call, so callers never share stage lists.
 */
package com.taldarel.lyfieview.ui.screens.filter;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubfilter;

/**
 * LINE Filters
 */

public final class LINEFilters {

    /**
     * Private so the class is used only through its static getters.
     */
    private LINEFilters() {
    }

    public static Filter getWarmFilter() {

        Filter warmFilter = new Filter();

        Point[] rgbKnots;

        Point[] redKnots = new Point[3];
        redKnots[0] = new Point(0, 0);
        // Only the red curve changes in this stage: input 165 maps to 175, raising red in the
        // midtones.
        redKnots[1] = new Point(165, 175);
        redKnots[2] = new Point(255, 255);
        warmFilter.addSubFilter(new ToneCurveSubfilter(null, redKnots, null, null));

        Point[] blueKnots = new Point[4];
        blueKnots[0] = new Point(0, 0);
        blueKnots[1] = new Point(84, 70);
        blueKnots[2] = new Point(173, 154);
        blueKnots[3] = new Point(255, 255);
        warmFilter.addSubFilter(new ToneCurveSubfilter(null, null, null, blueKnots));

        // A second blue curve is added after the first, so it acts on already lowered blue values.
        // The first maps 84 to 70 and 173 to 154, then this one maps 95 to 78 and 172 to 190.
        blueKnots = new Point[4];
        blueKnots[0] = new Point(0, 0);
        blueKnots[1] = new Point(95, 78);
        blueKnots[2] = new Point(172, 190);
        blueKnots[3] = new Point(255, 255);
        warmFilter.addSubFilter(new ToneCurveSubfilter(null, null, null, blueKnots));

        rgbKnots = new Point[3];
        rgbKnots[0] = new Point(0, 0);
        rgbKnots[1] = new Point(140, 167);
        rgbKnots[2] = new Point(255, 255);
        warmFilter.addSubFilter(new ToneCurveSubfilter(rgbKnots, null, null, null));

        // Saturation at level 0.9 is applied last, to the tone-curved pixels.
        warmFilter.addSubFilter( new SaturationSubfilter(0.9f) );

        return warmFilter;
    }

    public static Filter getDeliciousFilter() {

        Filter deliciousFilter = new Filter();

        Point[] rgbKnots;

        rgbKnots = new Point[4];
        rgbKnots[0] = new Point(0, 0);
        // Two all-channel curves run in series. This one pulls shadows down (63 to 48) and lifts
        // highlights (188 to 206), and the next lifts both further (41 to 82, 148 to 196).
        rgbKnots[1] = new Point(63, 48);
        rgbKnots[2] = new Point(188, 206);
        rgbKnots[3] = new Point(255, 255);
        deliciousFilter.addSubFilter( new ToneCurveSubfilter(rgbKnots, null, null, null) );

        rgbKnots = new Point[4];
        rgbKnots[0] = new Point(0, 0);
        rgbKnots[1] = new Point(41, 82);
        rgbKnots[2] = new Point(148, 196);
        rgbKnots[3] = new Point(255, 255);
        deliciousFilter.addSubFilter( new ToneCurveSubfilter(rgbKnots, null, null, null) );

        return deliciousFilter;
    }

    public static Filter getHealthyFilter() {

        Filter healthyFilter = new Filter();

        Point[] rgbKnots;

        Point[] blueKnots = new Point[4];
        blueKnots[0] = new Point(0, 0);
        // Blue sits below the diagonal, with 106 going to 96 and 132 to 113, before the
        // all-channel curve raises 139 to 160.
        blueKnots[1] = new Point(106, 96);
        blueKnots[2] = new Point(132, 113);
        blueKnots[3] = new Point(255, 255);
        healthyFilter.addSubFilter( new ToneCurveSubfilter(null, null, null, blueKnots) );

        rgbKnots = new Point[3];
        rgbKnots[0] = new Point(0, 0);
        rgbKnots[1] = new Point(139, 160);
        rgbKnots[2] = new Point(255, 255);
        healthyFilter.addSubFilter( new ToneCurveSubfilter(rgbKnots, null, null, null) );

        return healthyFilter;
    }

    public static Filter getAquaFilter() {

        Filter aquaFilter = new Filter();

        Point[] rgbKnots;

        Point[] redKnots = new Point[3];
        redKnots[0] = new Point(0, 0);
        // Red is lowered slightly (175 to 167), and green and blue are pulled down in the shadows
        // and raised in the highlights. The final all-channel curve then lowers 210 to 177.
        redKnots[1] = new Point(175, 167);
        redKnots[2] = new Point(255, 255);
        aquaFilter.addSubFilter(new ToneCurveSubfilter(null, redKnots, null, null));

        Point[] greenKnots = new Point[4];
        greenKnots[0] = new Point(0, 0);
        greenKnots[1] = new Point(40, 30);
        greenKnots[2] = new Point(197,210);
        greenKnots[3] = new Point(255,255);
        aquaFilter.addSubFilter(new ToneCurveSubfilter(null, null, greenKnots, null));

        Point[] blueKnots = new Point[4];
        blueKnots[0] = new Point(0, 0);
        blueKnots[1] = new Point(36, 34);
        blueKnots[2] = new Point(194,225);
        blueKnots[3] = new Point(255, 255);
        aquaFilter.addSubFilter(new ToneCurveSubfilter(null, null, null, blueKnots));

        rgbKnots = new Point[3];
        rgbKnots[0] = new Point(0, 0);
        rgbKnots[1] = new Point(210, 177);
        rgbKnots[2] = new Point(255, 255);
        aquaFilter.addSubFilter(new ToneCurveSubfilter(rgbKnots, null, null, null));

        return aquaFilter;
    }

    public static Filter getSakuraFilter() {
        Filter sakuraFilter = new Filter();

        Point[] rgbKnots;

        Point[] redKnots = new Point[3];
        redKnots[0] = new Point(0, 0);
        // Red is raised (140 to 147) while green and blue are lowered at every middle knot. A
        // strong all-channel lift follows (53 to 62, 99 to 134), then saturation at level 0.64.
        redKnots[1] = new Point(140, 147);
        redKnots[2] = new Point(255, 255);
        sakuraFilter.addSubFilter(new ToneCurveSubfilter(null, redKnots, null, null));

        Point[] greenKnots = new Point[4];
        greenKnots[0] = new Point(0, 0);
        greenKnots[1] = new Point(93, 64);
        greenKnots[2] = new Point(132,98);
        greenKnots[3] = new Point(255,255);
        sakuraFilter.addSubFilter(new ToneCurveSubfilter(null, null, greenKnots, null));

        Point[] blueKnots = new Point[4];
        blueKnots[0] = new Point(0, 0);
        blueKnots[1] = new Point(91, 69);
        blueKnots[2] = new Point(178, 144);
        blueKnots[3] = new Point(255 , 255);
        sakuraFilter.addSubFilter(new ToneCurveSubfilter(null, null, null, blueKnots));

        rgbKnots = new Point[4];
        rgbKnots[0] = new Point(0, 0);
        rgbKnots[1] = new Point(53, 62);
        rgbKnots[2] = new Point(99,134);
        rgbKnots[3] = new Point(255,255);
        sakuraFilter.addSubFilter(new ToneCurveSubfilter( rgbKnots, null, null, null));

        sakuraFilter.addSubFilter( new SaturationSubfilter(0.64f) );

        return sakuraFilter;
    }

    public static Filter getMonoFilter(){

        Filter monoFilter = new Filter();

        Point[] rgbKnots;

        Point[] greenKnots=new Point[3];
        greenKnots[0] = new Point(0, 0);
        // Green is lowered (109 to 69) and blue raised in the highlights (136 to 209) before the
        // all-channel lift. The saturation stage at level 0 then runs on those curved values.
        greenKnots[1] = new Point(109, 69);
        greenKnots[2] = new Point(255, 255);
        monoFilter.addSubFilter(new ToneCurveSubfilter(null, null, greenKnots, null));

        Point[] blueKnots = new Point[4];
        blueKnots[0] = new Point(0, 0);
        blueKnots[1] = new Point(37, 34);
        blueKnots[2] = new Point(136, 209);
        blueKnots[3] = new Point(255, 255);
        monoFilter.addSubFilter(new ToneCurveSubfilter(null, null, null, blueKnots));

        rgbKnots = new Point[4];
        rgbKnots[0] = new Point(0, 0);
        rgbKnots[1] = new Point(107, 144);
        rgbKnots[2] = new Point(160,221);
        rgbKnots[3] = new Point(255, 255);
        monoFilter.addSubFilter(new ToneCurveSubfilter(rgbKnots, null, null, null));

        monoFilter.addSubFilter(new SaturationSubfilter(0f));

        return monoFilter;
    }

}
