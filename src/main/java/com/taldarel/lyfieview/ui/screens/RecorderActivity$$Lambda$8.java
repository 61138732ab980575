package com.taldarel.lyfieview.ui.screens;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Runnable that calls updateCountdownTimerEvent on the captured activity; the activity stays
 * reachable as long as this object is.
 */
final class RecorderActivity$$Lambda$8 implements Runnable {

    private final RecorderActivity activity;

    private RecorderActivity$$Lambda$8(RecorderActivity activity) {
        this.activity = activity;
    }

    public static Runnable lambdaFactory$(RecorderActivity activity) {
        return new RecorderActivity$$Lambda$8(activity);
    }

    @LambdaForm$Hidden
    public void run() {
        this.activity.updateCountdownTimerEvent();
    }
}
