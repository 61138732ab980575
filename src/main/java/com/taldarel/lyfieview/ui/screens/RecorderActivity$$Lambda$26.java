package com.taldarel.lyfieview.ui.screens;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Dialog click listener that carries a cancel listener along: the captured OnCancelListener is
 * passed first, then the dialog and the clicked button index.
 */
final class RecorderActivity$$Lambda$26 implements DialogInterface.OnClickListener {
    private final RecorderActivity arg$1;
    private final DialogInterface.OnCancelListener arg$2;

    private RecorderActivity$$Lambda$26(RecorderActivity recorderActivity, DialogInterface.OnCancelListener onCancelListener) {
        this.arg$1 = recorderActivity;
        this.arg$2 = onCancelListener;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(RecorderActivity recorderActivity, DialogInterface.OnCancelListener onCancelListener) {
        return new RecorderActivity$$Lambda$26(recorderActivity, onCancelListener);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        this.arg$1._lambda$null$11(this.arg$2, dialogInterface, i);
    }
}
