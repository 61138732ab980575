/*
 * Formats a millisecond duration as HH:MM:SS or MM:SS, with each field at least two digits and "-
 * " in front of negative input.
 */
package com.taldarel.lyfieview.util;

import android.annotation.SuppressLint;

import java.util.concurrent.TimeUnit;

/** Time formatter utils.*/
public class TimeFormatterUtils {

    public enum Format {
        HHMMSS,
        MMSS
    }

    @SuppressLint("DefaultLocale")
    public static String durationStringFromMillis(long passedTimeMs, Format format) {

        String elapsedTime;
        long absTimeMs = Math.abs(passedTimeMs);

        if (format == Format.HHMMSS) {

            // Example: 3,725,000 ms gives 01:02:05; the hours field is not capped.
            elapsedTime = String.format("%s%02d:%02d:%02d",((passedTimeMs < 0)?"- ":""),
                    TimeUnit.MILLISECONDS.toHours(absTimeMs),
                    TimeUnit.MILLISECONDS.toMinutes(absTimeMs) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(absTimeMs) % TimeUnit.MINUTES.toSeconds(1));
        } else {
            // Minutes are not folded into hours: 3,725,000 ms gives 62:05, and -5,000 ms gives -
            // 00:05.
            elapsedTime = String.format("%s%02d:%02d",((passedTimeMs < 0)?"- ":""),
                    TimeUnit.MILLISECONDS.toMinutes(absTimeMs),
                    TimeUnit.MILLISECONDS.toSeconds(absTimeMs) % TimeUnit.MINUTES.toSeconds(1));
        }
        return elapsedTime;
    }
}
