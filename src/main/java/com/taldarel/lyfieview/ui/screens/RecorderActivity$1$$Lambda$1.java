package com.taldarel.lyfieview.ui.screens;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Forwards run to _lambda$onFinish$0 on the captured RecorderActivity$1 and holds a strong
 * reference to it.
 */
final class RecorderActivity$1$$Lambda$1 implements Runnable {

    private final RecorderActivity$1 outer;

    private RecorderActivity$1$$Lambda$1(RecorderActivity$1 outer) {
        this.outer = outer;
    }

    public static Runnable lambdaFactory$(RecorderActivity$1 outer) {
        return new RecorderActivity$1$$Lambda$1(outer);
    }

    @LambdaForm$Hidden
    public void run() {
        this.outer._lambda$onFinish$0();
    }
}
