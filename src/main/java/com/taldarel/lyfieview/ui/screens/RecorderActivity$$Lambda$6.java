package com.taldarel.lyfieview.ui.screens;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Runnable whose only state is the activity; each run calls _lambda$startRecording$4 on it.
 */
final class RecorderActivity$$Lambda$6 implements Runnable {
    private final RecorderActivity arg$1;

    private RecorderActivity$$Lambda$6(RecorderActivity recorderActivity) {
        this.arg$1 = recorderActivity;
    }

    public static Runnable lambdaFactory$(RecorderActivity recorderActivity) {
        return new RecorderActivity$$Lambda$6(recorderActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.arg$1._lambda$startRecording$4();
    }
}
