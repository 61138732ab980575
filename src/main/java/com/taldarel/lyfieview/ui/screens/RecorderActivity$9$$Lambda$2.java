package com.taldarel.lyfieview.ui.screens;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Captures picturePath when it is created, so _lambda$didTakePicture$1 receives that same path
 * whenever run executes.
 */
final class RecorderActivity$9$$Lambda$2 implements Runnable {

    private final RecorderActivity$9 outer;
    private final String picturePath;

    private RecorderActivity$9$$Lambda$2(RecorderActivity$9 outer, String picturePath) {
        this.outer = outer;
        this.picturePath = picturePath;
    }

    public static Runnable lambdaFactory$(RecorderActivity$9 outer, String picturePath) {
        return new RecorderActivity$9$$Lambda$2(outer, picturePath);
    }

    @LambdaForm$Hidden
    public void run() {
        this.outer._lambda$didTakePicture$1(this.picturePath);
    }
}
