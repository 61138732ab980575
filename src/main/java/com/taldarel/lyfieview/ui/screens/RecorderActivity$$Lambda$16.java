package com.taldarel.lyfieview.ui.screens;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Stream URL alert click listener that, unlike the static ones, needs the activity; the captured
 * string and SuccessRunnable come before the dialog and button index.
 */
final class RecorderActivity$$Lambda$16 implements DialogInterface.OnClickListener {
    private final RecorderActivity arg$1;
    private final String arg$2;
    private final RecorderActivity.SuccessRunnable arg$3;

    private RecorderActivity$$Lambda$16(RecorderActivity recorderActivity, String str, RecorderActivity.SuccessRunnable successRunnable) {
        this.arg$1 = recorderActivity;
        this.arg$2 = str;
        this.arg$3 = successRunnable;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(RecorderActivity recorderActivity, String str, RecorderActivity.SuccessRunnable successRunnable) {
        return new RecorderActivity$$Lambda$16(recorderActivity, str, successRunnable);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        this.arg$1._lambda$showStreamUrlAlert$23(this.arg$2, this.arg$3, dialogInterface, i);
    }
}
