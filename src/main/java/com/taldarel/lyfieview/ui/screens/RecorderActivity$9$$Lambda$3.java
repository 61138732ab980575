package com.taldarel.lyfieview.ui.screens;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Captures videoPath when it is created, so _lambda$didRecordVideo$2 receives that same path
 * whenever run executes.
 */
final class RecorderActivity$9$$Lambda$3 implements Runnable {

    private final RecorderActivity$9 outer;
    private final String videoPath;

    private RecorderActivity$9$$Lambda$3(RecorderActivity$9 outer, String videoPath) {
        this.outer = outer;
        this.videoPath = videoPath;
    }

    public static Runnable lambdaFactory$(RecorderActivity$9 outer, String videoPath) {
        return new RecorderActivity$9$$Lambda$3(outer, videoPath);
    }

    @LambdaForm$Hidden
    public void run() {
        this.outer._lambda$didRecordVideo$2(this.videoPath);
    }
}
