package com.taldarel.lyfieview.ui.screens;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Runnable whose only state is the activity; each run calls _lambda$onResume$3 on it.
 */
final class RecorderActivity$$Lambda$5 implements Runnable {
    private final RecorderActivity arg$1;

    private RecorderActivity$$Lambda$5(RecorderActivity recorderActivity) {
        this.arg$1 = recorderActivity;
    }

    public static Runnable lambdaFactory$(RecorderActivity recorderActivity) {
        return new RecorderActivity$$Lambda$5(recorderActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.arg$1._lambda$onResume$3();
    }
}
