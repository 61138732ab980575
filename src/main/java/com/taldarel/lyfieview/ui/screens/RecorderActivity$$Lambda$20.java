package com.taldarel.lyfieview.ui.screens;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Runnable that defers one call. The string and SuccessRunnable are fixed at creation and passed
 * in that order to _lambda$null$22.
 */
final class RecorderActivity$$Lambda$20 implements Runnable {
    private final RecorderActivity arg$1;
    private final String arg$2;
    private final RecorderActivity.SuccessRunnable arg$3;

    private RecorderActivity$$Lambda$20(RecorderActivity recorderActivity, String str, RecorderActivity.SuccessRunnable successRunnable) {
        this.arg$1 = recorderActivity;
        this.arg$2 = str;
        this.arg$3 = successRunnable;
    }

    public static Runnable lambdaFactory$(RecorderActivity recorderActivity, String str, RecorderActivity.SuccessRunnable successRunnable) {
        return new RecorderActivity$$Lambda$20(recorderActivity, str, successRunnable);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.arg$1._lambda$null$22(this.arg$2, this.arg$3);
    }
}
