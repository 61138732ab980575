package com.taldarel.lyfieview.ui.screens;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Runnable whose only state is the activity; each run calls _lambda$onCreate$0 on it.
 */
final class RecorderActivity$$Lambda$2 implements Runnable {
    private final RecorderActivity arg$1;

    private RecorderActivity$$Lambda$2(RecorderActivity recorderActivity) {
        this.arg$1 = recorderActivity;
    }

    public static Runnable lambdaFactory$(RecorderActivity recorderActivity) {
        return new RecorderActivity$$Lambda$2(recorderActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.arg$1._lambda$onCreate$0();
    }
}
