package com.taldarel.lyfieview.ui.screens;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Runnable that calls updateRecordingTimerEvent on the captured activity each time it runs,
 * keeping that activity strongly reachable.
 */
final class RecorderActivity$$Lambda$7 implements Runnable {

    private final RecorderActivity activity;

    private RecorderActivity$$Lambda$7(RecorderActivity activity) {
        this.activity = activity;
    }

    public static Runnable lambdaFactory$(RecorderActivity activity) {
        return new RecorderActivity$$Lambda$7(activity);
    }

    @LambdaForm$Hidden
    public void run() {
        this.activity.updateRecordingTimerEvent();
    }
}
