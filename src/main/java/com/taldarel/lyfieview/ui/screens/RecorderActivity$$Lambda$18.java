package com.taldarel.lyfieview.ui.screens;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Cancel listener for the stream URL alert, so a dismissal without a button press still reaches a
 * handler with the same SuccessRunnable.
 */
final class RecorderActivity$$Lambda$18 implements DialogInterface.OnCancelListener {
    private final RecorderActivity.SuccessRunnable arg$1;

    private RecorderActivity$$Lambda$18(RecorderActivity.SuccessRunnable successRunnable) {
        this.arg$1 = successRunnable;
    }

    public static DialogInterface.OnCancelListener lambdaFactory$(RecorderActivity.SuccessRunnable successRunnable) {
        return new RecorderActivity$$Lambda$18(successRunnable);
    }

    @Override
    @LambdaForm$Hidden
    public void onCancel(DialogInterface dialogInterface) {
        RecorderActivity._lambda$showStreamUrlAlert$25(this.arg$1, dialogInterface);
    }
}
