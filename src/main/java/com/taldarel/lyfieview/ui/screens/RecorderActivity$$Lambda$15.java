package com.taldarel.lyfieview.ui.screens;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Stream URL alert click listener that captures only the SuccessRunnable, so it calls a static
 * handler and holds no reference to the activity.
 */
final class RecorderActivity$$Lambda$15 implements DialogInterface.OnClickListener {
    private final RecorderActivity.SuccessRunnable arg$1;

    private RecorderActivity$$Lambda$15(RecorderActivity.SuccessRunnable successRunnable) {
        this.arg$1 = successRunnable;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(RecorderActivity.SuccessRunnable successRunnable) {
        return new RecorderActivity$$Lambda$15(successRunnable);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        RecorderActivity._lambda$showStreamUrlAlert$21(this.arg$1, dialogInterface, i);
    }
}
