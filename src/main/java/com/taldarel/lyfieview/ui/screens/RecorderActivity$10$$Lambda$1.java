package com.taldarel.lyfieview.ui.screens;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Forwards run to _lambda$onFinish$0 on the captured RecorderActivity$10 and holds a strong
 * reference to it.
 */
final class RecorderActivity$10$$Lambda$1 implements Runnable {

    private final RecorderActivity$10 outer;

    private RecorderActivity$10$$Lambda$1(RecorderActivity$10 outer) {
        this.outer = outer;
    }

    public static Runnable lambdaFactory$(RecorderActivity$10 outer) {
        return new RecorderActivity$10$$Lambda$1(outer);
    }

    @LambdaForm$Hidden
    public void run() {
        this.outer._lambda$onFinish$0();
    }
}
