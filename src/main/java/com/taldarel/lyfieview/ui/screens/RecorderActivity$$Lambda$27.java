package com.taldarel.lyfieview.ui.screens;

import com.taldarel.lyfieview.util.FacebookUploadUtils;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Facebook upload completion; the success flag and string go unchanged to _lambda$null$8 on the
 * captured activity.
 */
final class RecorderActivity$$Lambda$27 implements FacebookUploadUtils.UploadCompletion {
    private final RecorderActivity arg$1;

    private RecorderActivity$$Lambda$27(RecorderActivity recorderActivity) {
        this.arg$1 = recorderActivity;
    }

    public static FacebookUploadUtils.UploadCompletion lambdaFactory$(RecorderActivity recorderActivity) {
        return new RecorderActivity$$Lambda$27(recorderActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void run(boolean success, String str) {
        this.arg$1._lambda$null$8(success, str);
    }
}
