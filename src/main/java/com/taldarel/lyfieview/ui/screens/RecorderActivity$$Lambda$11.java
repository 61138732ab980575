package com.taldarel.lyfieview.ui.screens;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Runnable that carries one spinner-visibility request. The flag, both strings and the cancel
 * listener are fixed at creation, so every run repeats exactly the same call.
 */
final class RecorderActivity$$Lambda$11 implements Runnable {
    private final RecorderActivity arg$1;
    private final boolean arg$2;
    private final String arg$3;
    private final String arg$4;
    private final DialogInterface.OnCancelListener arg$5;

    private RecorderActivity$$Lambda$11(RecorderActivity recorderActivity, boolean z, String str, String str2, DialogInterface.OnCancelListener onCancelListener) {
        this.arg$1 = recorderActivity;
        this.arg$2 = z;
        this.arg$3 = str;
        this.arg$4 = str2;
        this.arg$5 = onCancelListener;
    }

    public static Runnable lambdaFactory$(RecorderActivity recorderActivity, boolean z, String str, String str2, DialogInterface.OnCancelListener onCancelListener) {
        return new RecorderActivity$$Lambda$11(recorderActivity, z, str, str2, onCancelListener);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.arg$1._lambda$setLoadingSpinnerVisible$12(this.arg$2, this.arg$3, this.arg$4, this.arg$5);
    }
}
