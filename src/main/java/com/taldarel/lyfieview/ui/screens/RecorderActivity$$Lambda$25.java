package com.taldarel.lyfieview.ui.screens;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Runnable carrying one viewer count, captured as a long at creation, so every run passes that
 * same value.
 */
final class RecorderActivity$$Lambda$25 implements Runnable {
    private final RecorderActivity arg$1;
    private final long arg$2;

    private RecorderActivity$$Lambda$25(RecorderActivity recorderActivity, long viewers) {
        this.arg$1 = recorderActivity;
        this.arg$2 = viewers;
    }

    public static Runnable lambdaFactory$(RecorderActivity recorderActivity, long viewers) {
        return new RecorderActivity$$Lambda$25(recorderActivity, viewers);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.arg$1._lambda$null$14(this.arg$2);
    }
}
