/*
 * Declares four callbacks, each given the RangeSeekBarView, an index and a float value, for
 * creation and for the start, progress and stop of a seek.
 */
package com.taldarel.lyfieview.legacy.trimmer.interfaces;

import com.taldarel.lyfieview.legacy.trimmer.view.RangeSeekBarView;

public interface OnRangeSeekBarListener {
    void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value);
}
