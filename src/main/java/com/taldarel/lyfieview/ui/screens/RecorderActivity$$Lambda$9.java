package com.taldarel.lyfieview.ui.screens;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Captures the error code and message when it is created, so run shows those values even if the
 * activity's state changes before it executes.
 */
final class RecorderActivity$$Lambda$9 implements Runnable {

    private final RecorderActivity activity;
    private final int code;
    private final String message;

    private RecorderActivity$$Lambda$9(RecorderActivity activity, int code, String message) {
        this.activity = activity;
        this.code = code;
        this.message = message;
    }

    public static Runnable lambdaFactory$(RecorderActivity activity, int code, String message) {
        return new RecorderActivity$$Lambda$9(activity, code, message);
    }

    @LambdaForm$Hidden
    public void run() {
        this.activity._lambda$showErrorMessage$6(this.code, this.message);
    }
}
