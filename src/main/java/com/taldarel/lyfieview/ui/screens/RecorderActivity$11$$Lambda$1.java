package com.taldarel.lyfieview.ui.screens;

import android.content.pm.ResolveInfo;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Captures the path, success callback and ResolveInfo when it is created. Run passes exactly these
 * to _lambda$onShareItemClick$0 on the captured RecorderActivity$11; the fields are final, so
 * nothing can swap them afterwards.
 */
final class RecorderActivity$11$$Lambda$1 implements Runnable {
    private final RecorderActivity$11 outer;
    private final String path;
    private final RecorderActivity.SuccessRunnable onSuccess;
    private final ResolveInfo resolveInfo;

    private RecorderActivity$11$$Lambda$1(RecorderActivity$11 outer, String path, RecorderActivity.SuccessRunnable onSuccess, ResolveInfo resolveInfo) {
        this.outer = outer;
        this.path = path;
        this.onSuccess = onSuccess;
        this.resolveInfo = resolveInfo;
    }

    public static Runnable lambdaFactory$(RecorderActivity$11 outer, String path, RecorderActivity.SuccessRunnable onSuccess, ResolveInfo resolveInfo) {
        return new RecorderActivity$11$$Lambda$1(outer, path, onSuccess, resolveInfo);
    }

    @LambdaForm$Hidden
    public void run() {
        this.outer._lambda$onShareItemClick$0(this.path, this.onSuccess, this.resolveInfo);
    }
}
