/*
 * Stand-in for Zomato's AndroidPhotoFilters (native code in an AAR no registry here serves): tone
 * curves through knots, one for all channels and one per channel (a null array leaves that curve
 * flat, output = input). Each curve is a natural cubic spline through its knots (a straight line
 * for two), level before the first knot and after the last, clamped to 0..255. A channel goes
 * through its own curve, then through the all-channel curve.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.SubFilter;

import java.util.Arrays;

public class ToneCurveSubfilter implements SubFilter {
    private final int[] rgbCurve;
    private final int[] redCurve;
    private final int[] greenCurve;
    private final int[] blueCurve;

    public ToneCurveSubfilter(Point[] rgbKnots, Point[] redKnots, Point[] greenKnots, Point[] blueKnots) {
        rgbCurve = curve(rgbKnots);
        redCurve = curve(redKnots);
        greenCurve = curve(greenKnots);
        blueCurve = curve(blueKnots);
    }

    @Override
    public void process(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int red = rgbCurve[redCurve[(pixel >> 16) & 0xff]];
            int green = rgbCurve[greenCurve[(pixel >> 8) & 0xff]];
            int blue = rgbCurve[blueCurve[pixel & 0xff]];
            pixels[i] = (pixel & 0xff000000) | (red << 16) | (green << 8) | blue;
        }
    }

    /** The curve's output for each input 0..255. */
    private static int[] curve(Point[] knots) {
        int[] table = new int[256];
        if (knots == null) {
            for (int i = 0; i < 256; i++) {
                table[i] = i;
            }
            return table;
        }
        Point[] k = knots.clone();
        Arrays.sort(k, (a, b) -> Float.compare(a.x, b.x));
        int n = k.length;
        // Second derivatives at the knots, zero at both ends; the tridiagonal system is solved by
        // forward elimination and back substitution.
        double[] second = new double[n];
        double[] upper = new double[n];
        double[] rhs = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double left = k[i].x - k[i - 1].x;
            double right = k[i + 1].x - k[i].x;
            double slopes = 6 * ((k[i + 1].y - k[i].y) / right - (k[i].y - k[i - 1].y) / left);
            double pivot = 2 * (left + right) - left * upper[i - 1];
            upper[i] = right / pivot;
            rhs[i] = (slopes - left * rhs[i - 1]) / pivot;
        }
        for (int i = n - 2; i >= 1; i--) {
            second[i] = rhs[i] - upper[i] * second[i + 1];
        }
        int segment = 0;
        for (int x = 0; x < 256; x++) {
            double y;
            if (x <= k[0].x) {
                y = k[0].y;
            } else if (x >= k[n - 1].x) {
                y = k[n - 1].y;
            } else {
                while (x > k[segment + 1].x) {
                    segment++;
                }
                double h = k[segment + 1].x - k[segment].x;
                double a = (k[segment + 1].x - x) / h;
                double b = (x - k[segment].x) / h;
                y = a * k[segment].y + b * k[segment + 1].y
                        + ((a * a * a - a) * second[segment] + (b * b * b - b) * second[segment + 1]) * h * h / 6;
            }
            table[x] = (int) Math.max(0, Math.min(255, Math.round(y)));
        }
        return table;
    }
}
