package com.taldarel.lyfieview.ui.screens;

import android.view.ViewTreeObserver;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Global layout listener bound to one viewfinder type. It fires on every layout pass until it is
 * removed, and each time passes the captured type to _lambda$onCreate$1.
 */
final class RecorderActivity$$Lambda$3 implements ViewTreeObserver.OnGlobalLayoutListener {
    private final RecorderActivity arg$1;
    private final RecorderActivity.ViewfinderType arg$2;

    private RecorderActivity$$Lambda$3(RecorderActivity recorderActivity, RecorderActivity.ViewfinderType viewfinderType) {
        this.arg$1 = recorderActivity;
        this.arg$2 = viewfinderType;
    }

    public static ViewTreeObserver.OnGlobalLayoutListener lambdaFactory$(RecorderActivity recorderActivity, RecorderActivity.ViewfinderType viewfinderType) {
        return new RecorderActivity$$Lambda$3(recorderActivity, viewfinderType);
    }

    @Override
    @LambdaForm$Hidden
    public void onGlobalLayout() {
        this.arg$1._lambda$onCreate$1(this.arg$2);
    }
}
