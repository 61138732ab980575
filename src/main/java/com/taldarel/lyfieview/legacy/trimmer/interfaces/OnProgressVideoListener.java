/*
 * Declares one callback that takes a time, a maximum and a scale value.
 */
package com.taldarel.lyfieview.legacy.trimmer.interfaces;

public interface OnProgressVideoListener {
    void updateProgress(int time, int max, float scale);
}
