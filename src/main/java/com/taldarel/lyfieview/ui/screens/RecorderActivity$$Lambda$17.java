package com.taldarel.lyfieview.ui.screens;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * A second static click handler for the stream URL alert; like Lambda$15 it keeps only the
 * SuccessRunnable, but routes to a different handler.
 */
final class RecorderActivity$$Lambda$17 implements DialogInterface.OnClickListener {
    private final RecorderActivity.SuccessRunnable arg$1;

    private RecorderActivity$$Lambda$17(RecorderActivity.SuccessRunnable successRunnable) {
        this.arg$1 = successRunnable;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(RecorderActivity.SuccessRunnable successRunnable) {
        return new RecorderActivity$$Lambda$17(successRunnable);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        RecorderActivity._lambda$showStreamUrlAlert$24(this.arg$1, dialogInterface, i);
    }
}
