package com.taldarel.lyfieview.ui.screens;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Forwards run to _lambda$previewIsReady$0 on the captured RecorderActivity$9; it captures no
 * arguments.
 */
final class RecorderActivity$9$$Lambda$1 implements Runnable {

    private final RecorderActivity$9 outer;

    private RecorderActivity$9$$Lambda$1(RecorderActivity$9 outer) {
        this.outer = outer;
    }

    public static Runnable lambdaFactory$(RecorderActivity$9 outer) {
        return new RecorderActivity$9$$Lambda$1(outer);
    }

    @LambdaForm$Hidden
    public void run() {
        this.outer._lambda$previewIsReady$0();
    }
}
